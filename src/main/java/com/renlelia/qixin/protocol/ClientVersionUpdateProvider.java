/*
 * Reads a client version update extension into a VersionUpdateExtension. It takes the type
 * attribute of clientVersionUpdate and the text of version, downloadURL and extControl, and adds
 * the text of each item element. It stops at the closing clientVersionUpdate tag.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ClientVersionUpdateProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws IOException, XmlPullParserException {
		VersionUpdateExtension versionUpdate = new VersionUpdateExtension();

		// The loop calls next() before its first check, so the event the parser is on at entry is
		// never examined. Its only exit is the closing clientVersionUpdate tag.
		for (;;) {
			int eventType = parser.next();
			if (eventType == XmlPullParser.START_TAG) {
				if ("clientVersionUpdate".equals(parser.getName())) {
					String typeStr = parser.getAttributeValue("", "type");
					versionUpdate.setUpdateObject(typeStr);
				} else if ("version".equals(parser.getName())) {
					// A value is taken only when a TEXT event directly follows the start tag. An
					// empty element yields END_TAG here and leaves the field unset.
					if (parser.next() == XmlPullParser.TEXT) {
						versionUpdate.setVersion(parser.getText());
					}
				} else if ("downloadURL".equals(parser.getName())) {
					if (parser.next() == XmlPullParser.TEXT) {
						versionUpdate.setDownloadUrl(parser.getText());
					}
				} else if ("extControl".equals(parser.getName())) {
					if (parser.next() == XmlPullParser.TEXT) {
						String text = parser.getText();
						versionUpdate.setUpdateType(text);
					}
				} else if (parser.getName().equals("item")) {
					if (parser.next() == XmlPullParser.TEXT) {
						// Items are added in document order, one entry per item element.
						versionUpdate.addUpdateItem(parser.getText());
					}
				}
			} else {
				if (eventType == XmlPullParser.END_TAG) {
					if("clientVersionUpdate".equals(parser.getName())){
						break;
					}
				}
			}
		}
		return versionUpdate;
	}

}
