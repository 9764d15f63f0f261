/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.a.c of the modified Smack 3.x fork the app was written
 * against: the pubsub items extension provider (it builds the ItemsExtension of this stand-in set), handed on to 3.2.1's ItemsProvider.
 */
package org.jivesoftware.smackx.pubsub.a;

import org.jivesoftware.smackx.pubsub.provider.ItemsProvider;

public class c extends ItemsProvider {
}
