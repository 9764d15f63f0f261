/*
 * Publishes the user's own avatar and passes avatar changes on to listeners. publishAvatar reads
 * the image through the content resolver, hashes it with SHA-1 to get the item id, and reads the
 * size and mime type from the image header. It then sends two pubsub IQs that share that id, data
 * first and metadata second. Listener registration and dispatch share one synchronized list.
 */
package com.renlelia.qixin.extension.avatar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * User avatars over PEP (XEP-0084): publishes the own avatar (data node, then metadata node) and
 * tells the registered listeners about avatar changes. The PEP event side (parsing the metadata
 * notifications) lives in the subclass, which reports each change through fireAvatarChanged.
 */
public class AvatarManager {

    private static final String TAG = "AvatarManager";

    public static final String AVATAR_DATA_NAMESPACE = "urn:xmpp:avatar:data";
    public static final String AVATAR_METADATA_NAMESPACE = "urn:xmpp:avatar:metadata";
    public static final String PUBSUB_NAMESPACE = "http://jabber.org/protocol/pubsub";

    protected final Context mContext;
    protected final XMPPConnection mConnection;
    /**
     * Synchronized so that adding, removing and the copy in fireAvatarChanged can run on different
     * threads.
     */
    private final List<AvatarChangeListener> mListeners =
            Collections.synchronizedList(new ArrayList<AvatarChangeListener>());

    public AvatarManager(Context context, XMPPConnection connection) {
        this.mContext = context;
        this.mConnection = connection;
    }

    public void addAvatarChangeListener(AvatarChangeListener listener) {
        // Null and already registered listeners are ignored, so each listener is told once per
        // change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeAvatarChangeListener(AvatarChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Hands one change to every listener, in registration order.
     */
    protected void fireAvatarChanged(String avatarId, String type, List<AvatarInfo> avatars) {
        List<AvatarChangeListener> copy;
        synchronized (mListeners) {
            // Copying under the lock lets listeners add or remove listeners while they are being
            // called, without a ConcurrentModificationException, and keeps the lock out of
            // listener code.
            copy = new ArrayList<AvatarChangeListener>(mListeners);
        }
        for (AvatarChangeListener listener : copy) {
            listener.onAvatarChange(avatarId, type, avatars);
        }
    }

    /**
     * Reads the image behind uri and publishes it: the data first, then the metadata that points
     * to it. Returns false when the image cannot be read or the connection is not logged in.
     */
    public boolean publishAvatar(Uri uri) {
        if (uri == null || mConnection == null || !mConnection.isAuthenticated()) {
            return false;
        }
        byte[] data = readAll(uri);
        if (data == null || data.length == 0) {
            return false;
        }
        // The id is the 40 hex digits of the 20-byte SHA-1 digest. It names the item on both
        // nodes, which is how the metadata points to the data.
        String id = sha1Hex(data);
        if (id == null) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so no bitmap is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // When the bytes are not an image, BitmapFactory leaves outMimeType null and the sizes at
        // -1. The fallback and Math.max then give image/png with a width and height of 0, which
        // toXML leaves out.
        String mime = options.outMimeType != null ? options.outMimeType : "image/png";
        AvatarInfo info = new AvatarInfo(id, data.length, mime);
        info.setWidth(Math.max(options.outWidth, 0));
        info.setHeight(Math.max(options.outHeight, 0));

        publish(AVATAR_DATA_NAMESPACE, id, "<data xmlns=\"" + AVATAR_DATA_NAMESPACE + "\">"
                + StringUtils.encodeBase64(data) + "</data>");
        publish(AVATAR_METADATA_NAMESPACE, id, "<metadata xmlns=\"" + AVATAR_METADATA_NAMESPACE + "\">"
                + info.toXML() + "</metadata>");
        // true means both packets were handed to the connection. No reply is awaited, so a server
        // error does not show up here.
        return true;
    }

    /**
     * Sends one pubsub publish of a single item to the own PEP node.
     */
    protected void publish(final String node, final String itemId, final String payload) {
        IQ publish = new IQ() {
            @Override
            public String getChildElementXML() {
                return "<pubsub xmlns=\"" + PUBSUB_NAMESPACE + "\"><publish node=\"" + node
                        + "\"><item id=\"" + itemId + "\">" + payload + "</item></publish></pubsub>";
            }
        };
        publish.setType(IQ.Type.SET);
        mConnection.sendPacket(publish);
    }

    private byte[] readAll(Uri uri) {
        InputStream in = null;
        try {
            in = mContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads 4096-byte chunks until the end of the stream. The whole image is held in
            // memory twice: once in the stream buffer and once in the returned copy.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot read avatar " + uri, e);
            // FileNotFoundException for a missing uri is also an IOException, so it ends here too,
            // with null.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    private static String sha1Hex(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask stops negative bytes from sign-extending: byte -1 becomes 255 and
                // prints ff, and byte 10 prints 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run;
            // publishAvatar treats null as a failure.
            return null;
        }
    }
}
