package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parses jeExtension replies in the filesystem namespace (from jeVFS). The first recognised child
 * element decides which IQ is returned:
 * <ul>
 * <li>applySendOfflineFile: OfflineFileIQ. isEnabled is the isNeedUpload flag, getSenderJid the
 * file id and getOriginalUrl the address: the uploadURL to PUT to, or the file's accessableURL
 * when the server already holds the file.</li>
 * <li>applyUploadTempFile / applyUploadImg: UploadFileIQ, with isForced as isNeedUpload, getFileId
 * the file id and getChecksum the address, chosen the same way.</li>
 * <li>applyDownloadToken: ApplyDownloadTokenIQ with the token text.</li>
 * <li>isFileExisted: FileExistenceIQ with one isExisted flag per file id.</li>
 * <li>queryUploadURL: UploadUrlIQ with the uploadURL as its path.</li>
 * </ul>
 * Other replies (create, delete, ignore, transpond, received, refuse) carry nothing the client
 * reads, so null is returned and Smack makes an empty IQ of them.
 */
public class OfflineFileProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
        IQ iq = null;
        // Starts on the current event, so the jeExtension start tag itself is looked at first.
        int eventType = parser.getEventType();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("applySendOfflineFile")) {
                    OfflineFileIQ offlineFileIQ = new OfflineFileIQ();
                    parseSendOfflineFile(parser, offlineFileIQ);
                    iq = offlineFileIQ;
                    break;
                } else if (name.equals("applyUploadTempFile") || name.equals("applyUploadImg")) {
                    UploadFileIQ uploadFileIQ = new UploadFileIQ();
                    parseUploadFile(parser, uploadFileIQ, name);
                    iq = uploadFileIQ;
                    break;
                } else if (name.equals("applyDownloadToken")) {
                    ApplyDownloadTokenIQ tokenIQ = new ApplyDownloadTokenIQ();
                    parseDownloadToken(parser, tokenIQ);
                    iq = tokenIQ;
                    break;
                } else if (name.equals("isFileExisted")) {
                    FileExistenceIQ existenceIQ = new FileExistenceIQ();
                    parseFileExisted(parser, existenceIQ);
                    iq = existenceIQ;
                    break;
                } else if (name.equals("queryUploadURL")) {
                    UploadUrlIQ uploadUrlIQ = new UploadUrlIQ();
                    parseUploadUrl(parser, uploadUrlIQ);
                    iq = uploadUrlIQ;
                    break;
                }
            } else if (eventType == XmlPullParser.END_TAG && parser.getName().equals("jeExtension")) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
        return iq;
    }

    /**
     * The isNeedUpload flag is read from the applySendOfflineFile start tag; a missing flag reads
     * as false. The uploadURL text replaces any accessableURL taken from the file element.
     */
    private void parseSendOfflineFile(XmlPullParser parser, OfflineFileIQ iq)
            throws IOException, XmlPullParserException {
        iq.setEnabled(Boolean.valueOf(parser.getAttributeValue("", "isNeedUpload")).booleanValue());
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("file")) {
                    iq.setSenderJid(parser.getAttributeValue("", "id"));
                    iq.setFileName(parser.getAttributeValue("", "name"));
                    iq.setFileSize(parseSize(parser.getAttributeValue("", "size")));
                    String url = parser.getAttributeValue("", "accessableURL");
                    if (!TextUtils.isEmpty(url)) {
                        iq.setOriginalUrl(url);
                    }
                } else if (parser.getName().equals("uploadURL")) {
                    iq.setOriginalUrl(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("applySendOfflineFile")) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Same reply shape as applySendOfflineFile, ending at the element it started on.
     */
    private void parseUploadFile(XmlPullParser parser, UploadFileIQ iq, String elementName)
            throws IOException, XmlPullParserException {
        iq.setForced(Boolean.valueOf(parser.getAttributeValue("", "isNeedUpload")).booleanValue());
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("file")) {
                    iq.setFileId(parser.getAttributeValue("", "id"));
                    iq.setFileName(parser.getAttributeValue("", "name"));
                    iq.setSize(parseSize(parser.getAttributeValue("", "size")));
                    String url = parser.getAttributeValue("", "accessableURL");
                    if (!TextUtils.isEmpty(url)) {
                        iq.setChecksum(url);
                    }
                } else if (parser.getName().equals("uploadURL")) {
                    iq.setChecksum(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals(elementName)) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    private void parseDownloadToken(XmlPullParser parser, ApplyDownloadTokenIQ iq)
            throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("token")) {
                    iq.setToken(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("applyDownloadToken")) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * One flag per file id; isExisted is true only for the text "true" in any case.
     */
    private void parseFileExisted(XmlPullParser parser, FileExistenceIQ iq)
            throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("file")) {
                    iq.putExistence(parser.getAttributeValue("", "id"),
                            Boolean.valueOf(parser.getAttributeValue("", "isExisted")).booleanValue());
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("isFileExisted")) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    private void parseUploadUrl(XmlPullParser parser, UploadUrlIQ iq)
            throws IOException, XmlPullParserException {
        int eventType = parser.next();
        do {
            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getName().equals("uploadURL")) {
                    iq.setPath(parser.nextText());
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getName().equals("queryUploadURL")) {
                break;
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);
    }

    /**
     * A missing or non-numeric size gives 0.
     */
    private static long parseSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return 0L;
        }
        try {
            return Long.parseLong(size.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
