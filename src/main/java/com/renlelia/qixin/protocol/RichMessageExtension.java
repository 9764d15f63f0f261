/*
 * Groups other packet extensions under an x element in namespace je:x:richMsg. addExtension
 * appends in call order, and getExtensions returns the live list, so changes made through it are
 * seen here. toXML returns an empty string, so this class does not write out the nested
 * extensions.
 */
package com.renlelia.qixin.protocol;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class RichMessageExtension implements PacketExtension {

    private List<PacketExtension> extensions;

    public RichMessageExtension() {
        // The list is created in the constructor, so addExtension never finds it null.
        extensions = new ArrayList<PacketExtension>();
    }

    public List<PacketExtension> getExtensions() {
        return this.extensions;
    }

    public void addExtension(PacketExtension extension) {
        this.extensions.add(extension);
    }

    /**
     * X extension
     * 
     * <x xmlns='je:x:richMsg'>
     * 
     * <richMsg xmlns='je:richMsg'> <body>hello world</body> <xhtml
     * xmlns='http://www.w3.org/1999/xhtml'> <xlmns:css="http://www.w3.org/1999/XSL/Format"/>
     * <attachment xmlns="">1.mp3</attachment>
     * 
     * <div style='background-color:red;'> <a href='www.abc.com'>abc</a></div></xhtml></richMsg></x>
     * 
     * <x xmlns='je:emoticon'><emoticon id='1'>n</emoticon><emoticon id='1'>m</emoticon></x>
     * 
     */
    @Override
    public String getElementName() {
        return "x";
    }

    @Override
    public String getNamespace() {
        return "je:x:richMsg";
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();

        return buf.toString();
    }

}
