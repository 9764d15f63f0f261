/*
 * Reads the text of an uploadDir element into an UploadDirExtension. The search starts at the
 * current event and ends at the uploadDir text, at its end tag, or at the end tag of the element
 * at the starting depth.
 */
package com.renlelia.qixin.protocol;

import java.io.IOException;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UploadDirExtensionProvider
  implements PacketExtensionProvider
{
  public PacketExtension parseExtension(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    UploadDirExtension uploadDirExtension = new UploadDirExtension();
    int eventType = parser.getEventType();
    // At entry the parser is on the start tag of the extension element, and its matching end tag
    // has the same depth. That end tag marks the limit of the search.
    int depth = parser.getDepth();
    do
    {
      if ((eventType == XmlPullParser.START_TAG) && (parser.getName().equals("uploadDir")))
      {
          eventType = parser.next();
          // For an empty uploadDir element the next event is its end tag, and getText returns null
          // for that tag. The continue then skips the extra next() and lets the end-tag branch
          // handle it.
          if (parser.getText() != null)
          {
            uploadDirExtension.setUploadDir(parser.getText());
            // Returns while the parser sits on the text event inside uploadDir.
            return uploadDirExtension;
          }
          continue;
      }
      else if ((eventType == XmlPullParser.END_TAG) && (parser.getName().equals("uploadDir")))
      {
          return uploadDirExtension;
      }
      else if ((eventType == XmlPullParser.END_TAG) && (parser.getDepth() == depth))
      {
          return uploadDirExtension;
      }
      eventType = parser.next();
    }
    while (eventType != 1);
    return uploadDirExtension;
  }
}
