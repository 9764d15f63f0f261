/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.packet.k of the modified Smack
 * 3.x fork the app was written against: a disco#info identity (3.2.1's DiscoverInfo.Identity);
 * a() = getCategory, b() = getType.
 */
package org.jivesoftware.smackx.packet;

public class k {

    private final DiscoverInfo.Identity identity;

    public k(DiscoverInfo.Identity identity) {
        this.identity = identity;
    }

    public String a() {
        return identity.getCategory();
    }

    public String b() {
        return identity.getType();
    }

    public String getName() {
        return identity.getName();
    }
}
