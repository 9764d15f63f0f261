/*
 * Turns an embedded extension element into a MessageStateExtension built only from its id
 * attribute. The element name, namespace, other attributes and child extensions are ignored. If
 * there is no id attribute, Map.get returns null and the extension gets a null id.
 */
package com.renlelia.qixin.protocol;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.provider.EmbeddedExtensionProvider;

public class IdentifiedExtensionProvider extends EmbeddedExtensionProvider {

	@Override
	protected PacketExtension createReturnExtension(String elementName, String namespace,
			Map<String, String> attributes, List<? extends PacketExtension> elements) {
		String id = attributes.get("id");

		MessageStateExtension stateExt = new MessageStateExtension(id);	
		return stateExt;
	}
}
