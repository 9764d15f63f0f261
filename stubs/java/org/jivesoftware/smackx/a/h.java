/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.a.h of the modified Smack 3.x fork the app was written
 * against: the stream-initiation (si) IQ provider, handed on to 3.2.1's StreamInitiationProvider.
 */
package org.jivesoftware.smackx.a;

import org.jivesoftware.smackx.provider.StreamInitiationProvider;

public class h extends StreamInitiationProvider {
}
