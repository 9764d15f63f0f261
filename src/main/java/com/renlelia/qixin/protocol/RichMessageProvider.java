/*
 * Parses an incoming rich-message extension element into a RichMessageExtension holding one
 * extension object per item child. parseExtension walks the stream, reads each item's type
 * attribute and hands the parser to the matching per-type method, which builds a FileExtension,
 * ChatExtension, ImageExtension, VoiceExtension or NewsExtension, adds it to the shared
 * RichMessageExtension and returns with the parser on that item's end tag. parseExtension then
 * keeps reading until the parser again reports the name of the element it started on. The
 * currentType field keeps the type of the latest recognised item and persists between calls on the
 * same provider instance.
 */
package com.renlelia.qixin.protocol;

import android.util.Log;

import com.renlelia.qixin.service.Article;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RichMessageProvider implements PacketExtensionProvider {

    private static final String TAG = RichMessageProvider.class.getSimpleName();
    /**
     * Set for each recognised item and never reset, so it holds the last known item type this
     * instance parsed, or "" before the first.
     */
    private String currentType = "";

    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {

        // Read while the parser still sits on the extension element's start tag; the loop below
        // ends once the parser reports this same name again, normally at its end tag.
        String elementName = parser.getName();

        // Construct a map of element attributes.
        Map<String, String> attributes = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }

        RichMessageExtension chatExtension = new RichMessageExtension();
        // Empties whatever list a new RichMessageExtension starts with, so the result holds only
        // the items parsed below.
        chatExtension.getExtensions().clear();
        while (true) {
            // next() also returns TEXT, END_TAG and other events; only START_TAG events named item
            // are acted on, the rest just advance.
            int type = parser.next();
            if (type == XmlPullParser.START_TAG) {

                String name = parser.getName();

                if (name.equals("item")) {
                    // The type attribute chooses the parser; an item whose type matches none of
                    // the five values is skipped without adding anything, and this loop then steps
                    // over its children.
                    String itemType = parser.getAttributeValue("", "type");
                    if (itemType.equals("sessionFile")) {
                        FileExtension chatFile = new FileExtension();
                        currentType = "sessionFile";
                        chatFile.setType(itemType);
                        parseFileItem(parser, chatFile, chatExtension);
                    } else if (itemType.equals("text")) {
                        ChatExtension chatText = new ChatExtension();
                        currentType = "text";
                        chatText.setType(itemType);
                        parseTextItem(parser, chatText, chatExtension);
                    } else if (itemType.equals("image")) {
                        ImageExtension imageFile = new ImageExtension();
                        currentType = "image";
                        imageFile.setType(itemType);
                        parseImageItem(parser, imageFile, chatExtension);
                    } else if (itemType.equals("voice")) {
                        VoiceExtension voiceFile = new VoiceExtension();
                        currentType = "voice";
                        voiceFile.setType(itemType);
                        parseVoiceItem(parser, voiceFile, chatExtension);
                    } else if (itemType.equals("news")) {
                        NewsExtension newsExtension = new NewsExtension();
                        currentType = "news";
                        newsExtension.setName(itemType);
                        parseNewsItem(parser, newsExtension, chatExtension);
                    }
                }
            }

            // Checked after every event, including right after a sub-parser returns on an item end
            // tag; getName is null on text events, so only a tag named like the extension element
            // stops the loop.
            if (elementName.equals(parser.getName())) {
                break;
            }
        }
        return chatExtension;
    }

    /**
     * Reads the children of one file item starting just after its start tag, and adds chatFile to
     * chatExtension only when the item's end tag is reached; if the document ends first nothing is
     * added. Each known child is read by stepping to its text event, so an empty element such as
     * <id/> leaves that field unset.
     */
    public void parseFileItem(XmlPullParser parser, FileExtension chatFile, RichMessageExtension chatExtension) throws IOException, XmlPullParserException {
        int type = parser.next();
        do {
            if (type == XmlPullParser.START_TAG) {

                String name = parser.getName();
                if (name.equals("id")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        chatFile.setFileId(parser.getText());
                    }
                } else if (name.equals("name")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        chatFile.setFileName(parser.getText());
                    }
                } else if (name.equals("mimeType")) {
                    // the mime type is skipped
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                    }
                } else if (name.equals("size")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        // The text must parse as a long: "2048" sets size 2048, while non-numeric
                        // text throws NumberFormatException out through parseExtension.
                        chatFile.setSize(Long.valueOf(parser.getText()));
                    }
                } else if (name.equals("downloadURL")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        chatFile.setDownloadUrl(parser.getText());
                    }
                } else if (name.equals("digest")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        chatFile.setDigest(parser.getText());
                    }
                }
            } else if (type == XmlPullParser.END_TAG) {
                // End tags of the child elements fall through here; only the item end tag
                // finishes, leaving the parser on it for parseExtension's next read.
                if (parser.getName().equals("item")) {
                    chatExtension.addExtension(chatFile);
                    return;
                }
            }
            // After a field was read this moves on to that field's end tag, which the next pass
            // ignores.
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Collects every content child of a text item, passing each text to the one-argument
     * addContent and also, keyed by its lang attribute or "" when absent, to the two-argument one.
     * For <content lang="en">hi</content> that means addContent("hi") and addContent("en", "hi").
     * The ChatExtension is added only on the item end tag.
     */
    public void parseTextItem(XmlPullParser parser, ChatExtension chatText, RichMessageExtension chatExtension) throws IOException, XmlPullParserException {
        int type = parser.next();
        do {
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("content")) {
                    String lang = parser.getAttributeValue("", "lang");
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        String content = parser.getText();
                        chatText.addContent(content);
                        chatText.addContent(lang == null ? "" : lang, content);
                        Log.d(TAG, "processSessionText: lang " + lang + "  content " + content);
                    }
                }
            } else if (type == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    chatExtension.addExtension(chatText);
                    return;
                }
            }
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Same walk as parseFileItem for an image item; only id, name, size, downloadURL and digest
     * are read, and any other child is stepped over, so the image's width, height and quality flag
     * keep their defaults.
     */
    public void parseImageItem(XmlPullParser parser, ImageExtension imageFile, RichMessageExtension chatExtension) throws IOException, XmlPullParserException {
        int type = parser.next();
        do {
            if (type == XmlPullParser.START_TAG) {

                String name = parser.getName();
                if (name.equals("id")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        imageFile.setFileId(parser.getText());
                    }
                } else if (name.equals("name")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        imageFile.setFileName(parser.getText());
                    }
                } else if (name.equals("mimeType")) {
                    // the mime type is skipped
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                    }
                } else if (name.equals("size")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        // Non-numeric size text throws NumberFormatException, as in the file
                        // parser.
                        imageFile.setSize(Long.valueOf(parser.getText()));
                    }
                } else if (name.equals("downloadURL")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        imageFile.setDownloadUrl(parser.getText());
                    }
                } else if (name.equals("digest")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        imageFile.setDigest(parser.getText());
                    }
                }

            } else if (type == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    chatExtension.addExtension(imageFile);
                    return;
                }
            }
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Same walk for a voice item, with an extra length child parsed as a long next to size; either
     * throws NumberFormatException on non-numeric text.
     */
    public void parseVoiceItem(XmlPullParser parser, VoiceExtension voiceFile, RichMessageExtension chatExtension) throws IOException, XmlPullParserException {
        int type = parser.next();
        do {
            if (type == XmlPullParser.START_TAG) {

                String name = parser.getName();
                if (name.equals("id")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        voiceFile.setFileId(parser.getText());
                    }
                } else if (name.equals("name")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        voiceFile.setFileName(parser.getText());
                    }
                } else if (name.equals("mimeType")) {
                    // the mime type is skipped
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                    }
                } else if (name.equals("size")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        voiceFile.setSize(Long.valueOf(parser.getText()));
                    }
                } else if (name.equals("length")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        voiceFile.setLength(Long.valueOf(parser.getText()));
                    }
                } else if (name.equals("downloadURL")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        voiceFile.setDownloadUrl(parser.getText());
                    }
                } else if (name.equals("digest")) {
                    type = parser.next();
                    if (type == XmlPullParser.TEXT) {
                        voiceFile.setDigest(parser.getText());
                    }
                }
            } else if (type == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    chatExtension.addExtension(voiceFile);
                    return;
                }
            }
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT);
    }

    /**
     * Reads a news item: each article child becomes an Article whose id counts from "0" within
     * this item, so a second article gets "1", filled from its title, desc, url and picUrl
     * children. The inner loop ends on the article end tag and the outer one adds the
     * NewsExtension on the item end tag.
     */
    private void parseNewsItem(XmlPullParser parser, NewsExtension newsExtension, RichMessageExtension chatExtension) throws IOException, XmlPullParserException {

        int type = parser.next();

        int index = 0;
        do {
            if (type == XmlPullParser.START_TAG) {
                if (parser.getName().equals("article")) {
                    Article article = new Article();
                    article.setArticleId(String.valueOf(index++));
                    int innerType = parser.next();
                    do {
                        if (innerType == XmlPullParser.START_TAG) {
                            if (parser.getName().equals("title")) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so an empty <title/> yields "" rather than leaving the
                                // title unset.
                                article.setTitle(parser.nextText());
                            } else if (parser.getName().equals("desc")) {
                                article.setDesc(parser.nextText());
                            } else if (parser.getName().equals("url")) {
                                article.setUrl(parser.nextText());
                            } else if (parser.getName().equals("picUrl")) {
                                article.setPicUrl(parser.nextText());
                            }
                        } else if (innerType == XmlPullParser.END_TAG) {
                            if (parser.getName().equals("article")) {
                                newsExtension.addArticle(article);
                                // This break leaves only the inner loop; the outer loop then
                                // advances past the article end tag and looks for the next
                                // article.
                                break;
                            }
                        }
                        innerType = parser.next();

                    } while (innerType != XmlPullParser.END_DOCUMENT);
                }

            } else if (type == XmlPullParser.END_TAG) {
                if (parser.getName().equals("item")) {
                    chatExtension.addExtension(newsExtension);
                    // Breaking instead of returning has the same effect as in the other item
                    // parsers, since nothing follows the loop.
                    break;
                }
            }
            type = parser.next();
        } while (type != XmlPullParser.END_DOCUMENT);
    }
}
