/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.a.e of the modified Smack 3.x fork the app was written
 * against: the disco#info IQ provider, handed on to 3.2.1's DiscoverInfoProvider.
 */
package org.jivesoftware.smackx.a;

import org.jivesoftware.smackx.provider.DiscoverInfoProvider;

public class e extends DiscoverInfoProvider {
}
