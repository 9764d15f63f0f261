/*
 * Turns an IQ payload into a GetAllAppInfosIQ holding one AppAgent per app element. parseIQ looks
 * for the getAllAppInfos element and passes it to parseAppInfos. parseAppInfos builds each agent
 * from the app element's jid attribute and has parseAppInfo fill the agent from that element's
 * children. The parseState field records whether getAllAppInfos was seen; parseIQ returns null
 * when it was not.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.AppAgent;
import com.renlelia.qixin.utils.ClientPlatform;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppInfosIQProvider implements IQProvider {
	private static final String TAG = AppInfosIQProvider.class.getSimpleName();

	/**
	 * The state parseIQ requires before it returns the built IQ. It is set when a getAllAppInfos
	 * start tag is found.
	 */
	private static final int ROOT_PARSING = 0;
	// stays -1 until a getAllAppInfos element has been parsed
	private int parseState = -1;

	@Override
	public IQ parseIQ(XmlPullParser parser)
    throws IOException, XmlPullParserException
  {
    // Starts from the parser's current event instead of calling next(), so the tag the parser
    // already sits on is checked first.
    int eventType = parser.getEventType();
    GetAllAppInfosIQ appInfosIQ = null;
    do
    {
      if (eventType == XmlPullParser.START_TAG)
      {
        if (parser.getName().equals("getAllAppInfos"))
        {
          this.parseState = ROOT_PARSING;
          appInfosIQ = new GetAllAppInfosIQ();
          parseAppInfos(parser, appInfosIQ);
        }
      }
      else if ((eventType == XmlPullParser.END_TAG) 
    		&& (parser.getName().equals("jeExtension")))
      {
          // Stopping at the closing jeExtension leaves the parser on the wrapper's end tag.
          break;
      }
      eventType = parser.next();
    }
    while (eventType != XmlPullParser.END_DOCUMENT);
    
    // Any state other than ROOT_PARSING discards the result and the method returns null.
    switch (this.parseState)
    {
    case ROOT_PARSING:
    	break;
    default:
    	appInfosIQ = null;
    	break;
    }
    

    return appInfosIQ;
  }
	
	/**
	 * Reads the children of one app element until its closing tag. Each known tag name maps to an
	 * AppAgent setter, and unknown tags are passed over. The numeric event codes are the
	 * XmlPullParser constants: 2 is START_TAG, 3 is END_TAG and 1 is END_DOCUMENT.
	 */
	private void parseAppInfo(XmlPullParser parser, AppAgent appAgent)
		    throws IOException, XmlPullParserException
		  {
		    int eventType = parser.next();
		    boolean hasClient = false;
		    do
		    {
		      if (eventType == 2)
		      {
		        // Integer.parseInt throws NumberFormatException on empty or non-numeric text, and
		        // that exception propagates out of parseIQ.
		        if (parser.getName().equals("order"))
		          appAgent.setSort(Integer.parseInt(parser.nextText()));
		        else if (parser.getName().equals("tenementId"))
		          appAgent.setTid(parser.nextText());
		        else if (parser.getName().equals("name"))
		          appAgent.setName(parser.nextText());
		        else if (parser.getName().equals("desc"))
		          appAgent.setDesc(parser.nextText());
		        else if (parser.getName().equals("icon"))
		          appAgent.setIcon(parser.nextText());
		        else if (parser.getName().equals("url"))
		          appAgent.setUrl(parser.nextText());
		        else if (parser.getName().equals("color"))
		          appAgent.setColor(parser.nextText());
		        else if (parser.getName().equals("showMode"))
		          appAgent.setShowMode(parser.nextText().equals("inner") ? 0 : 1);
		        else if (parser.getName().equals("modificationDate"))
		        	appAgent.setModifyDate(parser.nextText());
		        else if (parser.getName().equals("availableClientType"))
		        {
		          // Each child element name is turned into a client type by
		          // ClientPlatform.parsePlatform. The inner loop ends on the closing
		          // availableClientType tag.
		          int typeEventType = parser.next();
		          do
		          {
		            if (typeEventType == 2)
		              appAgent.addClientType(ClientPlatform.parsePlatform(parser.getName()));
		            else if ((typeEventType == 3) && (parser.getName().equals("availableClientType")))
		            {
		              hasClient = true;
		              
		              break;
		            }
		            typeEventType = parser.next();
		          }
		          while (typeEventType != 1);
		          // hasClient becomes true even when availableClientType has no children, so an
		          // empty element still blocks the default set below.
		          hasClient = true;
		        }
		        else if (parser.getName().equals("isNotify"))
		        {
		          // Empty text becomes "false". Boolean.parseBoolean returns true only for "true"
		          // in any letter case, so any other text is false.
		          String flag = parser.nextText();
		          if(TextUtils.isEmpty(flag)) {
		        	  flag = "false";
		          }
		          appAgent.setIsNotify(Boolean.parseBoolean(flag));
		        }
		        else if (parser.getName().equals("label"))
		        {
		          // An empty label is stored as "0". The text is kept as a string and is not
		          // parsed as a number.
		          String count = parser.nextText();
		          if(TextUtils.isEmpty(count)) {
		        	  count = "0";
		          }
		          appAgent.setMsgCount(count);
		        }
		        else if (parser.getName().equals("isNew"))
		        {
		          String isNew = parser.nextText();
		          if(TextUtils.isEmpty(isNew)) {
		        	  isNew = "false";
		          }
		          appAgent.setIsNew(Boolean.parseBoolean(isNew));
		        }
		      }
		      else if ((eventType == 3) && (parser.getName().equals("app")))
		        break;
		      eventType = parser.next();
		    }
		    while (eventType != 1);
		 
		    // When the app had no availableClientType element and the client type is still 0,
		    // client type 1 is added as the default.
		    if ((appAgent.getClientType() == 0) && (!hasClient))
		      appAgent.addClientType(1);
		  }
	
	/**
	 * Walks the children of getAllAppInfos and adds one AppAgent per app element, in document
	 * order. It returns on the closing getAllAppInfos tag.
	 */
	private void parseAppInfos(XmlPullParser parser, GetAllAppInfosIQ appInfosIQ) throws IOException, XmlPullParserException {
		
		  int eventType = parser.next();
		  do
		  {
		    String jid;
		    AppAgent appAgent;
		    if (eventType == XmlPullParser.START_TAG)
		    {
		      if (parser.getName().equals("app"))
		      {
		    	// getAttributeValue returns null when the jid attribute is missing, so the agent
		    	// is then built with a null jid.
		    	jid = parser.getAttributeValue("", "jid");
		        appAgent = new AppAgent(jid);
		        // parseAppInfo returns with the parser on the app end tag, and the next() below
		        // moves past it.
		        parseAppInfo(parser, appAgent);
		        appInfosIQ.addAgent(appAgent);
		      }
		    }
		    else if (eventType == XmlPullParser.END_TAG 
		      && (parser.getName().equals("getAllAppInfos")))
		    {
		        return;
		    }
		    eventType = parser.next();
		  } while (eventType != XmlPullParser.END_DOCUMENT);
	}

}
