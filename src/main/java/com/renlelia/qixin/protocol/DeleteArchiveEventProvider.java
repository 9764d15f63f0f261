/*
 * Parses an incoming delete-archive event into an ArchiveExtension holding one ArchiveMessage per
 * archive element. Starting on the extension's opening tag, it moves forward with next(). For each
 * archive start tag it copies the id, type and with attributes and the delLocalFile flag into a
 * new message. It stops at the first event whose tag name equals the element it started on.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.renlelia.qixin.service.ArchiveMessage;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeleteArchiveEventProvider implements PacketExtensionProvider {
    private static final String TAG = DeleteArchiveEventProvider.class
            .getSimpleName();

    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        ArchiveExtension archiveExtension = new ArchiveExtension();

        // The starting tag name is saved so the loop can recognize its closing tag.
        String elementTag = parser.getName();

        ArchiveMessage item = null;
        String delLocalFile = null;
        String idStr = null;
        String type = null;
        String with = null;

        Log.d(TAG, "DeleteArchiveEvent called");

        while (true) {
            if (parser.next() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("archive") ) {
                    item = new ArchiveMessage();
                    delLocalFile = parser.getAttributeValue("", "delLocalFile");
                    idStr = parser.getAttributeValue("", "id");
                    type = parser.getAttributeValue("", "type");
                    with = parser.getAttributeValue("", "with");
                    item.setId(idStr);
                    item.setType(type);
                    item.setWith(with);
                    Log.d(TAG, "deleteArchiveEvent id " + idStr + " " + type
                            + " " + delLocalFile + " " + with);
                    // A missing or empty attribute means false. Otherwise Boolean.valueOf returns
                    // true only for true in any letter case, so values such as yes or 1 also
                    // become false.
                    item.setDelLocalFile(TextUtils.isEmpty(delLocalFile) ? false
                            : Boolean.valueOf(delLocalFile));
                    archiveExtension.addArchiveMessage(item);
                }
            }

            // This runs after every event, including text events where getName returns null.
            // Calling equals on the saved name keeps a null result on the argument side.
            if (elementTag.equals(parser.getName())) {
                break;
            }
        }

        Log.d(TAG, "deleteArchiveEvent return");
        return archiveExtension;
    }

}
