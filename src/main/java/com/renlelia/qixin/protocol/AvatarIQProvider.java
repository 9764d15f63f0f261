/*
 * Parses a server IQ reply inside a jeExtension element and returns one of three IQ objects,
 * chosen by the recognized child tag seen last: getHeadImg, version or getTenement. parseIQ walks
 * events from the parser's current position and hands head-image content to parseHeadImg.
 * parseHeadImg calls parseUserAvatar once for each user element. parseUserAvatar builds an Avatar,
 * stores it through the CoreService's vcardManager and sets it on the shared GetHeadImgIQ. The
 * CoreService given to the constructor must be able to take avatar updates before any head-image
 * reply is parsed, and a reply with no recognized child yields null.
 */
package com.renlelia.qixin.protocol;

import android.os.Environment;
import android.os.RemoteException;

import com.renlelia.qixin.CoreService;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.service.Avatar;

import java.io.IOException;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 获取用户头像provider
 */
public class AvatarIQProvider implements IQProvider {

	private static final String tag = AvatarIQProvider.class.getSimpleName();
	
	/**
	 * Used only by parseUserAvatar, to reach vcardManager when storing avatars.
	 */
	private CoreService	coreService;

	public AvatarIQProvider(CoreService coreService) {
		this.coreService = coreService;
	}
	@Override
	public IQ parseIQ(XmlPullParser parser) throws IOException,
			XmlPullParserException {

		GetHeadImgIQ getHeadImgIQ = new GetHeadImgIQ();
		GetOrgVersionIQ getOrgVersionIQ = new GetOrgVersionIQ();
		GetTenementsIQ getTenementsIQ = new GetTenementsIQ();
		// -1 means no recognized child has been seen and leads to the default branch, which
		// returns null; when several recognized tags appear, each overwrites the code, so the last
		// one wins.
		int code = -1;
		final int getHeadImgCode = 4;
		final int getOrgVersionCode = 5;
		final int getTenementCode = 6;
		boolean done = false;

		int eventType = parser.getEventType();
		while (!done) {
			if(eventType == XmlPullParser.START_TAG){
				if (parser.getName().equals("getHeadImg")) {
					parseHeadImg(parser, getHeadImgIQ);
					code = getHeadImgCode;
				}else if (parser.getName().equals("version")) {
					// Only a text event right after the start tag is read, so an empty version
					// element still selects the version IQ but leaves its org version unset.
					if(parser.next() == XmlPullParser.TEXT){
						getOrgVersionIQ.setOrgVersion(parser.getText());
					}
					code = getOrgVersionCode;
				}else if (parser.getName().equals("getTenement")) {
					parseTenement(parser, getTenementsIQ);
					code = getTenementCode;
				}
			}else if(eventType == XmlPullParser.END_TAG){
				// Breaking here leaves the parser on the closing jeExtension tag rather than
				// moving past it.
				if (parser.getName().equals("jeExtension")) {
					break;
				}	
			}
			eventType = parser.next();
			if(eventType == XmlPullParser.END_DOCUMENT)
				done = true;
		}

		switch (code) {
			case getHeadImgCode:
				return getHeadImgIQ;
			case getOrgVersionCode:
				return getOrgVersionIQ;
			case getTenementCode:
				return getTenementsIQ;
			default :
				return null;
		}
	}
	
	public void parseHeadImg(XmlPullParser parser, GetHeadImgIQ getHeadImgIQ) throws IOException, XmlPullParserException{
		
		boolean done = false; 
		
		// Ends at the closing getHeadImg tag or at end of document; a user element without a jid
		// attribute passes null as the account.
		while(!done){
			int eventype = parser.next();
			if(eventype == XmlPullParser.START_TAG){
				if(parser.getName().equals("user")){
					String jid = parser.getAttributeValue(null, "jid");
					parseUserAvatar(parser, getHeadImgIQ, jid);
				}
			}else if(eventype == XmlPullParser.END_TAG){
				if (parser.getName().equals("getHeadImg")) {
					done = true;
				}
			}
			if(eventype == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}
	
	/**
	 * Nothing is stored until the closing user tag, so a document that ends inside a user stores
	 * no avatar; every call sets its avatar on the same GetHeadImgIQ, so with several users the IQ
	 * keeps the last one.
	 */
	public void parseUserAvatar(XmlPullParser parser, GetHeadImgIQ getHeadImgIQ, String account) throws IOException, XmlPullParserException{
		
		boolean done = false;
		boolean hasImage = false;
		String binval = null;
		
		while(!done){
			int eventype = parser.next();
			if(eventype == XmlPullParser.START_TAG){
				if(parser.getName().equals("BINVAL")){
					eventype = parser.next();
					if(eventype == XmlPullParser.TEXT){
						hasImage = true;
						binval = parser.getText();
						// The image is cached only while external storage is mounted; the avatar
						// keeps the BINVAL text either way.
						String isMounted = Environment.getExternalStorageState();
						if(isMounted.equals(Environment.MEDIA_MOUNTED))
							BitmapUtil.saveBase64ImageToCache(parser.getText());
					}
				}else if(parser.getName().equals("EXTVAL")){
					eventype = parser.next();
					if(eventype == XmlPullParser.TEXT){
						// EXTVAL text alone also counts as an image, in which case binval is still
						// null when the avatar is built below.
						hasImage = true;
						getHeadImgIQ.setImageType(parser.getText());
					}
				}
			}else if(eventype == XmlPullParser.END_TAG){
				if (parser.getName().equals("user")) {
					done = true;
					
					Avatar avatar = null;
					try {
						// Only a user with neither BINVAL nor EXTVAL text has no image, and only then is
						// the stored avatar address cleared.
						if(!hasImage){
							avatar = new Avatar(account);
							avatar.setAvatarId("NO_IMAGE");
							avatar.setBigAvatarId("");
							avatar.setAvatarUrl("");
							
							coreService.vcardManager.updateAvatarUrl(account, "");
							coreService.vcardManager.addAvatar(avatar);
							getHeadImgIQ.setAvatar(avatar);
						}else{
							avatar = new Avatar(account);
							avatar.setBinval(binval);
							avatar.setAvatarId(avatar.generateAvatarId());
							coreService.vcardManager.addAvatar(avatar);
							getHeadImgIQ.setAvatar(avatar);
						}
						
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
			if(eventype == XmlPullParser.END_DOCUMENT)
				done = true;
		}
	}
	
	/**
	 * Moves the parser forward by one event only and sets nothing on getTenementsIQ.
	 */
	public void parseTenement(XmlPullParser parser, GetTenementsIQ getTenementsIQ) throws IOException, XmlPullParserException{
		
		parser.next();
	}
}
