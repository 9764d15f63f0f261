/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.a.c of the modified Smack 3.x fork the app was written
 * against: the urn:xmpp:delay extension provider, handed on to 3.2.1's DelayInfoProvider.
 */
package org.jivesoftware.smackx.a;

import org.jivesoftware.smackx.provider.DelayInfoProvider;

public class c extends DelayInfoProvider {
}
