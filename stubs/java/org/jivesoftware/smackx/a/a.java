/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.a.a of the modified Smack 3.x fork the app was written
 * against: the SOCKS5 bytestreams IQ provider, handed on to 3.2.1's BytestreamsProvider.
 */
package org.jivesoftware.smackx.a;

import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;

public class a extends BytestreamsProvider {
}
