/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.a.f of the modified Smack 3.x fork the app was written
 * against: the disco#items IQ provider, handed on to 3.2.1's DiscoverItemsProvider.
 */
package org.jivesoftware.smackx.a;

import org.jivesoftware.smackx.provider.DiscoverItemsProvider;

public class f extends DiscoverItemsProvider {
}
