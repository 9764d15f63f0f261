/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.packet.d of the modified Smack
 * 3.x fork the app was written against: a data form extension (jabber:x:data, 3.2.1's DataForm).
 */
package org.jivesoftware.smackx.packet;

public class d {

    private final DataForm dataForm;

    public d(DataForm dataForm) {
        this.dataForm = dataForm;
    }

    public DataForm getDataForm() {
        return dataForm;
    }
}
