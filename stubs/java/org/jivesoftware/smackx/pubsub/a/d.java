/*
 * Stand-in for the obfuscated smackx class org.jivesoftware.smackx.pubsub.a.d of the modified Smack 3.x fork the app was written
 * against: the pubsub IQ provider, handed on to 3.2.1's PubSubProvider.
 */
package org.jivesoftware.smackx.pubsub.a;

import org.jivesoftware.smackx.pubsub.provider.PubSubProvider;

public class d extends PubSubProvider {
}
