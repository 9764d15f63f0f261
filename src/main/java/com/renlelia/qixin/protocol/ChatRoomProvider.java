/*
 * Turns one incoming chat room event extension into one of ten event objects. parseExtension walks
 * the parser from the extension's start tag until it meets the first operation element it knows.
 * It passes the same parser to the matching parseX helper and records which helper ran as a
 * numeric code in the type field. It then returns the object that helper filled. Each helper moves
 * the parser forward itself until it reaches its own operation's end tag or the end of the
 * document, copying child elements and attributes into its target object. parseUpdateChatRoom
 * hands inviteUsers and removeUsers sections to two further helpers in the same way.
 */
package com.renlelia.qixin.protocol;

import android.text.TextUtils;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.ChatRoomMember;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChatRoomProvider implements PacketExtensionProvider{

    
    private static final String TAG = ChatRoomProvider.class.getSimpleName();
	/**
	 * Carries the operation code (100 to 109) from the scan loop to the return dispatch in
	 * parseExtension; 0 means no known operation was found. It is a field rather than a local, so
	 * each return branch resets it to 0 so that the next call does not start from an old code.
	 */
	private int type = 0;
	
    
	
    /**
     * All ten candidate result objects are created on each call, but only the one whose operation
     * element is met gets filled and returned. The parser is expected to sit on the extension's
     * start tag, because startDepth is taken from the current depth and the scan stops at the end
     * tag of that same depth.
     */
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) throws IOException, XmlPullParserException {
        
        // Scans forward until a known operation element, the extension's end tag or END_DOCUMENT
        // is reached; returns null
        // if no known element appears.
        boolean done=false;
        
        //创建群对象
        ChatRoomExtension2 chatRoomExtension = new ChatRoomExtension2();
        //群属性修改对象
        ChatRoomExtension updateRoomInfoExtension = new ChatRoomExtension();
        //退出群对象
        ExitChatRoomEvent  exitChatRoomExtension = new ExitChatRoomEvent();
        //放弃群管理员推送对象
        ChatRoomEventExtension giveUpChatRoomExtension = new ChatRoomEventExtension();
        //申请群主推送---群主的收到的推送
        ChatRoomEvent applyAdmin = new ChatRoomEvent();
        //群共享文件对象
        ChatRoomFileExtension chatRoomFileExtension = new ChatRoomFileExtension();
        //删除群，解散群对象
        DelChatRoomEvent delChatRoomEvent = new DelChatRoomEvent();
        //移除群成员
        ChatRoomMemberExtension chatRoomMemberExtension = new ChatRoomMemberExtension();
        //移交群主
        ChatRoomFileEventExtension chatRoomFileEventExtension = new ChatRoomFileEventExtension();
        //退出Tenement
        ChatRoomEventExtension2 chatRoomEventExtension2 = new ChatRoomEventExtension2();
      

        Map attributes = new HashMap();
        for (int index = 0; index < parser.getAttributeCount(); index++) {
			attributes.put(parser.getAttributeName(index), parser.getAttributeValue(index));
		}
        // The loop starts from the current event instead of calling next(), so the element the
        // parser sits on is examined first.
        int eventType = parser.getEventType();
        // An END_TAG seen at this same depth is the extension element's own closing tag. Example:
        // with the extension at depth 1 holding only an unknown child foo, START foo is at depth 2
        // and is not matched, END foo is at depth 2 and does not stop the scan, and the closing
        // tag at depth 1 ends it with type still 0.
        int startDepth = parser.getDepth();
        do {
            // Only start tags are compared by name. Text, unknown elements and nested end tags
            // just advance the parser.
            if (eventType == XmlPullParser.START_TAG) {
            	//创建群
                if (parser.getName().equals("createChatRoom")) {
                    // The helper returns while the parser sits on </createChatRoom>, and break
                    // leaves the do-while right away. The parser.next() and depth check below are
                    // skipped, so no later sibling of the operation is read in this call.
                    parseCreateChatRoom(parser, chatRoomExtension);
                    // Codes used by the branches: 100 create, 101 update, 102 exit, 103 give up
                    // admin, 104 apply admin, 105 shared file, 106 delete, 107 remove, 108
                    // transfer admin, 109 exit tenement.
                    type = 100;
                    break;
                }
                //群属性更改
                else if (parser.getName().equals("updateChatRoom")) {
                	parseUpdateChatRoom(parser, updateRoomInfoExtension);
                	type = 101;	
                	break;
                }
                else if(parser.getName().equals("giveUpAdmin"))
                {
                	parseGiveUpAdmin(parser, giveUpChatRoomExtension);
          		    type = 103;
          		    break;
                }
                
                //退出群
                else if (parser.getName().equals("exitChatRoom")) {
                	parseExitChatRoom(parser, exitChatRoomExtension);
                	type = 102;
                	break;
                }
                
                //申请群主
                else if (parser.getName().equals("applyAdmin")) {
                	parseApplyAdmin(parser, applyAdmin);
                	type = 104;
                	break;
                }
                
                //共享文件
                else if (parser.getName().equals("createChatRoomShared")) {
                	parseCreateChatRoomShared(parser, chatRoomFileExtension);
                	type = 105;
                	break;
                }
                
                //删除群
                else if (parser.getName().equals("delChatRoom")) {
                	parseDelChatRoom(parser,delChatRoomEvent);
                	type = 106;
                	break;
                }
                
                //移除群成员
                else if (parser.getName().equals("removeChatRoom")) {
                	parseRemoveChatRoom(parser,chatRoomMemberExtension);
                	type = 107;
                	break;
                }
                
                //移交群主
                else if (parser.getName().equals("transferAdmin")) {
                	parseTransferAdmin(parser,chatRoomFileEventExtension);
                	type = 108;
                	break;
                }
                
                //退出Tenement
                else if (parser.getName().equals("exitTenement")) {
                	parseExitTenement(parser,chatRoomEventExtension2);
                	type = 109;
                	break;
                }
 
                
     
            }
            // The scan ends at the end of the document or at the extension's closing tag,
            // whichever comes first.
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT
                    || (eventType == XmlPullParser.END_TAG && parser.getDepth() == startDepth)) {
                done=true; 
            }
        } while (!done);
        
        // Each code maps to exactly one prepared object, so the order in which the codes are
        // tested does not change the result. Each branch clears type before returning.
        if (type == 100) {
        	type = 0;
            return chatRoomExtension;
        } else if (type == 102) {
        	type = 0;
            return exitChatRoomExtension;
        } else if (type == 103) {
         	type = 0;
        	return giveUpChatRoomExtension;
        } else if (type == 101) {
         	type = 0;
        	return updateRoomInfoExtension;
        } else if (type == 104) {
         	type = 0;
        	return applyAdmin;
        } else if (type == 105) {
         	type = 0;
        	return chatRoomFileExtension;
        } else if (type == 106) {
         	type = 0;
        	return delChatRoomEvent;
        } else if (type == 107) {
         	type = 0;
        	return chatRoomMemberExtension;
        } else if (type == 108) {
         	type = 0;
        	return chatRoomFileEventExtension;
        }else if (type == 109) {
         	type = 0;
        	return chatRoomEventExtension2;
        }else {
         	type = 0;
         	return null;
        }
	}
    
    /**
     * 创建群解析
     */
    public void parseCreateChatRoom(XmlPullParser parser,ChatRoomExtension2 chatRoomExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	// Calls next() first, so the createChatRoom start tag itself is stepped over and the loop
    	// sees only its children. The helper returns on the matching end tag and leaves the parser
    	// there for parseExtension.
    	int eventType = parser.next();
    	// The room snapshot collects every field from this event and is attached to the extension
    	// both per user and at the end tag.
    	ChatRoom chatRoom = new ChatRoom("");
    	do
        {          
            // Names are matched at any depth, so an element with one of these names nested
            // anywhere under createChatRoom is handled the same way.
            if (eventType == XmlPullParser.START_TAG) {
            	 if (parser.getName().equals("operator"))
                 {
            		 // StringUtils.parseBareAddress drops the resource part after '/'. The
            		 // resulting bare jid is stored both as the room's creator and through
            		 // setReason on the extension.
            		 String operator = StringUtils.parseBareAddress(parser.getAttributeValue("", "jid"));
            		 chatRoom.setCreatorJid(operator);
            		 chatRoomExtension.setReason(operator);
                 }else if (parser.getName().equals("chatRoom"))
                 {
                	 // The room jid is kept exactly as sent, with no bare-address reduction,
                	 // unlike the operator jid.
                	 String roomId = parser.getAttributeValue("", "jid");
                	 chatRoom.setChatRoomJid(roomId);
                	 chatRoomExtension.setRoomId(roomId);
                 }else if (parser.getName().equals("subject"))
                 {
                	 // nextText returns the element's text and leaves the parser on that element's
                	 // end tag, so the loop's next() moves past it. An empty element gives an
                	 // empty string.
                	 String subject = parser.nextText();
                	 chatRoom.setSubject(subject);
                 }else if (parser.getName().equals("icon"))
                 {
                	 String icon = parser.nextText();
                	 chatRoom.setAvatarUrl(icon);
                 }else if (parser.getName().equals("description"))
                 {
                	 String  description = parser.nextText();
                	 chatRoom.setDescription(description);
                 }else if (parser.getName().equals("creationDate"))
                 {
                	 String  creationDate = parser.nextText();
                	 chatRoom.setCreationDate(creationDate);
                 }else if (parser.getName().equals("modificationDate"))
                 {
                	 String  modificationDate = parser.nextText();
                	 chatRoom.setModificationDate(modificationDate);
                 }else if(parser.getName().equals("user")){
                	 ChatRoomMember member = new ChatRoomMember();
                	 String memberJid = parser.getAttributeValue("", "jid");
                	 String memberName = parser.getAttributeValue("", "name");
                	 String roleJid = parser.getAttributeValue("", "role");
                	 //角色不为空并且角色为管理员的话，就保存到房间的admin字段去
                	 if( !TextUtils.isEmpty(roleJid) && roleJid.equals("admin")){
                         chatRoom.setAdmin(memberJid);
                     } else {
                    	 chatRoom.addUser(memberJid);
                    	 chatRoomExtension.addJid(memberJid);
                     }
                	 
                	 // Every user, admin or not, also becomes a ChatRoomMember. getAttributeValue
                	 // gives null for a missing name attribute, so the member name may be null.
                	 member.setMemberJid(memberJid);
                	 member.setMemberName(memberName);
                	 chatRoomExtension.addMember(member);
                	 // Attaching the room after each user as well as at the end tag means the
                	 // extension already holds the room if the document ends before
                	 // </createChatRoom>, provided at least one user element came first.
                	 chatRoomExtension.setChatRoom(chatRoom);
                 }
            	 else if (parser.getName().equals("isMemberInviteEnabled"))
                 {
                	 String  isMemberInviteEnabled = parser.nextText();
                	 // Boolean.valueOf is true only for "true" in any letter case; any other text,
                	 // including an empty element, gives false.
                	 chatRoom.setMemberInviteFlag(Boolean.valueOf(isMemberInviteEnabled));
                 }
            	 else if (parser.getName().equals("isMemberExitEnabled"))
                 {
                	 String  isMemberExitEnabled = parser.nextText();
                	 chatRoom.setMemberExitFlag(Boolean.valueOf(isMemberExitEnabled));
                 }
            	 else if (parser.getName().equals("isCreateConfEnabled"))
                 {
                	 String  isCreateConfEnabled = parser.nextText();
                	 chatRoom.setCreateConfEnabled(Boolean.valueOf(isCreateConfEnabled));
                 }
            }
            else if (eventType == XmlPullParser.END_TAG) {
            	 // Only the end tag of this operation finishes the helper; end tags of children
            	 // such as subject or user are passed over.
            	 if (parser.getName().equals("createChatRoom")) {
            	     chatRoomExtension.setChatRoom(chatRoom);
                	 return ;
                 }
            }
              
            eventType = parser.next();
            // At END_DOCUMENT the loop stops without reaching the attach step on the end-tag
            // branch, so the room is present only if a user element set it earlier.
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    	
    }
    
    /**
     * 修改群属性的解析
     */
    public void parseUpdateChatRoom(XmlPullParser parser,ChatRoomExtension updateRoomInfoExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	// Like the create helper, it starts after the updateChatRoom start tag and fills the
    	// extension field by field as elements arrive, without building a ChatRoom snapshot.
    	int eventType = parser.next();
    	do
        {
        	
            if (eventType == XmlPullParser.START_TAG) {

                 if (parser.getName().equals("chatRoom"))
                 {
                	 //群JID
                 	 String roomName = parser.getAttributeValue("", "jid");
                 	 updateRoomInfoExtension.setRoomName(roomName);
                 }
                 else if (parser.getName().equals("subject"))
                 {
                	//群名 
                 	 String subject = parser.nextText();
                 	updateRoomInfoExtension.setRoomId(subject);
                 }
                 else if (parser.getName().equals("icon"))
                 {
                	 //头像
                	 String icon = parser.nextText();
                	updateRoomInfoExtension.setNickname(icon);
                 }
                 else if (parser.getName().equals("description"))
                 {
                	 //描述
                	 String  description = parser.nextText();
                	 updateRoomInfoExtension.setSubject(description);
                 }
                 else if (parser.getName().equals("inviteUsers"))
                 {
                	 // parseInviteUsers consumes everything up to </inviteUsers> and returns with
                	 // the parser on that end tag. This loop's end-tag check ignores it because
                	 // the name differs, and next() carries on with the following sibling.
                	 parseInviteUsers(parser,updateRoomInfoExtension);
                 }
                 else if (parser.getName().equals("removeUsers"))
                 {
                	 // Delegates in the same way as inviteUsers: when the call returns the parser
                	 // is on </removeUsers>, which this loop passes over.
                	 parseRemoveUsers(parser,updateRoomInfoExtension);
                 }
                 else if(parser.getName().equals("operator")){
                	 String memberJid = parser.getAttributeValue("", "jid");
                    // The operator jid is reduced to its bare form here, as in the other helpers
                    // that read an operator jid attribute.
                    updateRoomInfoExtension.setDescription(StringUtils.parseBareAddress(memberJid));
                 }
            	 else if (parser.getName().equals("isMemberInviteEnabled"))
                 {
                	 String  isMemberInviteEnabled = parser.nextText();
                	 // booleanValue unboxes the parsed Boolean for the setter. Only text equal to
                	 // "true", ignoring case, gives true.
                	 updateRoomInfoExtension.setNotifyMembers(Boolean.valueOf(isMemberInviteEnabled).booleanValue());
                 }
            	 else if (parser.getName().equals("isMemberExitEnabled"))
                 {
                	 String  isMemberExitEnabled = parser.nextText();
                	 updateRoomInfoExtension.setMuted(Boolean.valueOf(isMemberExitEnabled).booleanValue());
                 }
            	 else if (parser.getName().equals("isCreateConfEnabled"))
                 {
                	 String  isCreateConfEnabled = parser.nextText();
                	 updateRoomInfoExtension.setClosed(Boolean.valueOf(isCreateConfEnabled).booleanValue());
                	 
                 }
            	 
            }
            else if (eventType == XmlPullParser.END_TAG) {
                 // Returns on its own end tag and leaves the parser there, so parseExtension can
                 // break out of its scan.
                 if (parser.getName().equals("updateChatRoom")) {
                 	return ;
                 }
            }
             
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    /**
     * 邀请成员
     */
    public void parseInviteUsers(XmlPullParser parser,ChatRoomExtension updateRoomInfoExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	// Starts after the inviteUsers start tag, so only its children are seen.
    	int eventType = parser.next();
    	do
        {
        	
            if (eventType == XmlPullParser.START_TAG) {

            	if(parser.getName().equals("user")){
                	 // Each invited user is recorded twice on the extension, once as a
                	 // ChatRoomMember with jid and name and once by jid alone. A user element
                	 // without a jid attribute passes null to both.
                	 String memberJid = parser.getAttributeValue("", "jid");
                	 String memberName = parser.getAttributeValue("", "name");
                	 ChatRoomMember member = new ChatRoomMember();
                	 member.setMemberJid(memberJid);
                	 member.setMemberName(memberName);
                	 updateRoomInfoExtension.addMember(member);
                	 updateRoomInfoExtension.addAdminJid(memberJid);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                 // Returns with the parser on </inviteUsers>, which is what parseUpdateChatRoom
                 // expects.
                 if (parser.getName().equals("inviteUsers")) {
                 	return ;
                 }
            }
             
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    /**
     * 移除群成员
     */
    public void parseRemoveUsers(XmlPullParser parser,ChatRoomExtension updateRoomInfoExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	int eventType = parser.next();
    	do
        {
        	
            if (eventType == XmlPullParser.START_TAG) {

            	if(parser.getName().equals("user")){
                	 String memberJid = parser.getAttributeValue("", "jid");
                 	 // Only the jid is kept for a removed user; any name attribute is not read.
                 	 updateRoomInfoExtension.addMemberJid(memberJid);
                }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                 if (parser.getName().equals("removeUsers")) {
                 	return ;
                 }
            }
             
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    
    /**
     * Handles removeChatRoom: it stores the operator's bare jid, the room jid and the subject text
     * on the member extension. Unlike the other room helpers, it reads no user or flag elements.
     */
    public void parseRemoveChatRoom(XmlPullParser parser,ChatRoomMemberExtension removeChatRoomExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	int eventType = parser.next();
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {

            	 if (parser.getName().equals("operator"))
                 {              
            		String operator = StringUtils.parseBareAddress(parser.getAttributeValue("", "jid"));
            		removeChatRoomExtension.setUser(operator);
                 }else if (parser.getName().equals("chatRoom"))
                 {
                	 String roomId = parser.getAttributeValue("", "jid");
                	 removeChatRoomExtension.setRoomJid(roomId);
                }else if (parser.getName().equals("subject"))
                 {
                	 String subject = parser.nextText();
                	 removeChatRoomExtension.setContent(subject);
                 }
            }
            else if (eventType == XmlPullParser.END_TAG) {

                 if (parser.getName().equals("removeChatRoom")) {
                 	return ;
                 }
            }  
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
 
    
    /**
     * 退出群解析
     */
    public void parseExitChatRoom(XmlPullParser parser,ExitChatRoomEvent ExitChatRoomExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	int eventType = parser.next();
    	// The snapshot is attached only when </exitChatRoom> is reached. If the document ends
    	// first, the event's chatRoom stays null.
    	ChatRoom chatRoom = new ChatRoom("");
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {

            	 if (parser.getName().equals("operator"))
                 {              
            		 String operator = StringUtils.parseBareAddress(parser.getAttributeValue("", "jid"));
            		 // The operator's bare jid is what the exit event's subject holds afterwards.
            		 ExitChatRoomExtension.setSubject(operator);
                 }else if (parser.getName().equals("chatRoom"))
                 {
                	 String roomId = parser.getAttributeValue("", "jid");
                	 chatRoom.setChatRoomJid(roomId);
                	 // The room jid is written both into the snapshot and onto the event itself,
                	 // so it is available even if the snapshot is never attached.
                	 ExitChatRoomExtension.setChatRoomJid(roomId);
                }else if (parser.getName().equals("subject"))
                 {
                	 String subject = parser.nextText();
                	 chatRoom.setSubject(subject);
                 }else if (parser.getName().equals("icon"))
                 {
                	 String  icon = parser.nextText();
                	 chatRoom.setAvatarUrl(icon);
                 }else if (parser.getName().equals("description"))
                 {
                	 String  description = parser.nextText();
                	 chatRoom.setDescription(description);
                 }else if (parser.getName().equals("creationDate"))
                 {
                	 String  creationDate = parser.nextText();
                	 chatRoom.setCreationDate(creationDate);
                 }else if (parser.getName().equals("modificationDate"))
                 {
                	 String  modificationDate = parser.nextText();
                	 chatRoom.setModificationDate(modificationDate);
                 }else if(parser.getName().equals("user")){
                	 String memberJid = parser.getAttributeValue("", "jid");
                	 String roleJid = parser.getAttributeValue("", "role");
                	 // Same role rule as in room creation, but no ChatRoomMember objects are built
                	 // here and user names are not read.
                	 if( !TextUtils.isEmpty(roleJid) && roleJid.equals("admin")){
                         chatRoom.setAdmin(memberJid);
                     } else {
                    		 chatRoom.addUser(memberJid);
                         
                     }
                 }else if (parser.getName().equals("isMemberInviteEnabled"))
                 {
                	 String  isMemberInviteEnabled = parser.nextText();
                	 chatRoom.setMemberInviteFlag(Boolean.valueOf(isMemberInviteEnabled));
                 }else if (parser.getName().equals("isMemberExitEnabled"))
                 {
                	 String  isMemberExitEnabled = parser.nextText();
                	 chatRoom.setMemberExitFlag(Boolean.valueOf(isMemberExitEnabled));
                 }else if (parser.getName().equals("isCreateConfEnabled"))
                 {
                	 String  isCreateConfEnabled = parser.nextText();
                	 chatRoom.setCreateConfEnabled(Boolean.valueOf(isCreateConfEnabled));
                 }
                 
            }
            else if (eventType == XmlPullParser.END_TAG) {

                 if (parser.getName().equals("exitChatRoom")) {
             	    // Attaches the finished snapshot before returning.
             	    ExitChatRoomExtension.setChatRoom(chatRoom);
                 	return ;
                 }
            }  
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);

    }
    
    /**
     * 删除群
     */
    public void parseDelChatRoom(XmlPullParser parser,DelChatRoomEvent delChatRoomEvent) throws IOException, XmlPullParserException{
    	boolean done=false;
    	int eventType = parser.next();
    	// Same collection as for exit, except that icon is not among the names handled here, so an
    	// icon child is skipped.
    	ChatRoom chatRoom = new ChatRoom("");
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {

            	 if (parser.getName().equals("operator"))
                 {              
            		 String operator = StringUtils.parseBareAddress(parser.getAttributeValue("", "jid"));
            		 // The operator's bare jid is what the delete event's subject holds
            		 // afterwards.
            		 delChatRoomEvent.setSubject(operator);
                 }else if (parser.getName().equals("chatRoom"))
                 {
                	 String roomId = parser.getAttributeValue("", "jid");
                	 chatRoom.setChatRoomJid(roomId);
                	 delChatRoomEvent.setChatRoomJid(roomId);
                }else if (parser.getName().equals("subject"))
                 {
                	 String subject = parser.nextText();
                	 chatRoom.setSubject(subject);
                	 
                 }
                 else if (parser.getName().equals("description"))
                 {
                	 String  description = parser.nextText();
                	 chatRoom.setDescription(description);
                 }else if (parser.getName().equals("creationDate"))
                 {
                	 String  creationDate = parser.nextText();
                	 chatRoom.setCreationDate(creationDate);
                 }else if (parser.getName().equals("modificationDate"))
                 {
                	 String  modificationDate = parser.nextText();
                	 chatRoom.setModificationDate(modificationDate);
                 }
                 else if(parser.getName().equals("user")){
                	 String memberJid = parser.getAttributeValue("", "jid");
                	 String roleJid = parser.getAttributeValue("", "role");
                	 //角色不为空并且角色为管理员的话，就保存到房间的admin字段去
                	 if( !TextUtils.isEmpty(roleJid) && roleJid.equals("admin")){
                         chatRoom.setAdmin(memberJid);
                     } else {
                    	 chatRoom.addUser(memberJid);
                     }
                 }else if (parser.getName().equals("isMemberInviteEnabled"))
                 {
                	 String  isMemberInviteEnabled = parser.nextText();
                	 chatRoom.setMemberInviteFlag(Boolean.valueOf(isMemberInviteEnabled));
                 }else if (parser.getName().equals("isMemberExitEnabled"))
                 {
                	 String  isMemberExitEnabled = parser.nextText();
                	 chatRoom.setMemberExitFlag(Boolean.valueOf(isMemberExitEnabled));
                 }else if (parser.getName().equals("isCreateConfEnabled"))
                 {
                	 String  isCreateConfEnabled = parser.nextText();
                	 chatRoom.setCreateConfEnabled(Boolean.valueOf(isCreateConfEnabled));
                 }
                 
            }
            else if (eventType == XmlPullParser.END_TAG) {

                 if (parser.getName().equals("delChatRoom")) {
                	 // The snapshot reaches the event only here, at the delChatRoom end tag.
                	 delChatRoomEvent.setChatRoom(chatRoom);
                 	return ;
                 }
            }  
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);

    }
    
    /**
     * 放弃管理员解析
     */
    public void parseGiveUpAdmin(XmlPullParser parser,ChatRoomEventExtension giveUpChatRoomExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	int eventType = parser.next();
    	ChatRoom chatRoom = new ChatRoom("");
    	// The admin is set to an empty string up front, and no user element below checks its role,
    	// so the resulting room has an empty admin and every user in its user list.
    	chatRoom.setAdmin("");
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {             
                 if (parser.getName().equals("chatRoom"))
                 {
                	 String roomId = parser.getAttributeValue("", "jid");
                	 chatRoom.setChatRoomJid(roomId);
                	 giveUpChatRoomExtension.setRoomName(roomId);
                 }else if (parser.getName().equals("modificationDate"))
                 {
                	 String  modificationDate = parser.nextText();
                	 chatRoom.setModificationDate(modificationDate);
                 }else if (parser.getName().equals("operator"))
                 {
                		String operator = parser.getAttributeValue("", "jid");
                		giveUpChatRoomExtension.setDescription(StringUtils.parseBareAddress(operator));
                 }else if (parser.getName().equals("isMemberInviteEnabled"))
                 {
                	 String  isMemberInviteEnabled = parser.nextText();
                	 chatRoom.setMemberInviteFlag(Boolean.valueOf(isMemberInviteEnabled));
                 }else if (parser.getName().equals("isMemberExitEnabled"))
                 {
                	 String  isMemberExitEnabled = parser.nextText();
                	 chatRoom.setMemberExitFlag(Boolean.valueOf(isMemberExitEnabled));
                 }else if (parser.getName().equals("isCreateConfEnabled"))
                 {
                	 String  isCreateConfEnabled = parser.nextText();
                	 chatRoom.setCreateConfEnabled(Boolean.valueOf(isCreateConfEnabled));
                }else if (parser.getName().equals("user")){
                	// Every user goes to addUser whatever its role attribute says.
                	String memberJid = parser.getAttributeValue("", "jid");
                	chatRoom.addUser(memberJid);
                }
                 
            }
            else if (eventType == XmlPullParser.END_TAG) {

            	 if (parser.getName().equals("giveUpAdmin")) {
               	  // The snapshot is attached only on the giveUpAdmin end tag.
               	  giveUpChatRoomExtension.setChatRoom(chatRoom);
            	  return ;
                 }
            }  
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    /**
     * 申请群主解析
     */
    public void parseApplyAdmin(XmlPullParser parser,ChatRoomEvent applyAdminExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	// Unlike the give-up helper, this one keeps the admin role check for users, so the room's
    	// admin comes from the event body.
    	int eventType = parser.next();
    	ChatRoom chatRoom = new ChatRoom("");
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {             
                 if (parser.getName().equals("chatRoom"))
                 {
                	 String roomId = parser.getAttributeValue("", "jid");
                	 chatRoom.setChatRoomJid(roomId);
                	 applyAdminExtension.setRoomJid(roomId);
                 }else if (parser.getName().equals("modificationDate"))
                 {
                	 String  modificationDate = parser.nextText();
                	 chatRoom.setModificationDate(modificationDate);
                 }else if (parser.getName().equals("operator"))
                 {
                		String operator = parser.getAttributeValue("", "jid");
                		applyAdminExtension.setRoomName(StringUtils.parseBareAddress(operator));
                 }else if (parser.getName().equals("isMemberInviteEnabled"))
                 {
                	 String  isMemberInviteEnabled = parser.nextText();
                	 chatRoom.setMemberInviteFlag(Boolean.valueOf(isMemberInviteEnabled));
                 }else if (parser.getName().equals("isMemberExitEnabled"))
                   {
                	 String  isMemberExitEnabled = parser.nextText();
                	 chatRoom.setMemberExitFlag(Boolean.valueOf(isMemberExitEnabled));                  
                }else if (parser.getName().equals("isCreateConfEnabled"))
                {
                  String  isCreateConfEnabled = parser.nextText();
                  chatRoom.setCreateConfEnabled(Boolean.valueOf(isCreateConfEnabled));
                }else if (parser.getName().equals("user")){
                	 String memberJid = parser.getAttributeValue("", "jid");
                	 String roleJid = parser.getAttributeValue("", "role");
                	 //角色不为空并且角色为管理员的话，就保存到房间的admin字段去
                	 if( !TextUtils.isEmpty(roleJid) && roleJid.equals("admin")){
                         chatRoom.setAdmin(memberJid);
                     } else {
                    	 chatRoom.addUser(memberJid);
                     }
            	}
            }
            else if (eventType == XmlPullParser.END_TAG) {

            	 if (parser.getName().equals("applyAdmin")) {
               	  // Attaches the snapshot on </applyAdmin>; if the document ends first, no room is
               	  // set on the event.
               	  applyAdminExtension.setChatRoom(chatRoom);
            	  return ;
                 }
            }  
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    public void parseCreateChatRoomShared(XmlPullParser parser,ChatRoomFileExtension chatRoomFileExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	// Starts after the createChatRoomShared start tag; the file details come from the
    	// attributes of one chatRoomShared element.
    	int eventType = parser.next();
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {
            	 if (parser.getName().equals("chatRoom"))
                 {              
            		 String operator = parser.getAttributeValue("", "jid");
            		 chatRoomFileExtension.setFileId(operator);
                 }
            	 else if (parser.getName().equals("chatRoomShared"))
                 {              
            		 String fileName = parser.getAttributeValue("", "id");
            		 String operator = parser.getAttributeValue("", "name");
            		 String url = parser.getAttributeValue("", "uploader");
            		 String strSize = parser.getAttributeValue("", "size");
            		 String strUserName = parser.getAttributeValue("", "accessableURL");
            		 String strDownloadCount = parser.getAttributeValue("", "downloadCount");
            		 chatRoomFileExtension.setFileName(fileName);
            		 chatRoomFileExtension.setUploader(operator);
            		 chatRoomFileExtension.setFileUrl(url);
            		 // Long.valueOf and Integer.valueOf throw NumberFormatException when size or
            		 // downloadCount is missing or not a whole number. The exception leaves
            		 // parseExtension before type is set, so no event is returned.
            		 chatRoomFileExtension.setSize(Long.valueOf(strSize).longValue());
            		 chatRoomFileExtension.setCreationDate(strUserName);
            		 chatRoomFileExtension.setStatus(Integer.valueOf(strDownloadCount).intValue());
                 }
                 else if (parser.getName().equals("operator")){
                	// Here the operator is read as element text through nextText, not from a jid
                	// attribute, and it is stored without bare-address reduction.
                	String removeUser = parser.nextText();
                	chatRoomFileExtension.setDescription(removeUser);
                 }
            }
            else if (eventType == XmlPullParser.END_TAG) {
                 // Returns on its own end tag with the parser left there for parseExtension.
                 if (parser.getName().equals("createChatRoomShared")) {
                 	return ;
                 }  

            }
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    /**
     * 移交群主
     */
    public void parseTransferAdmin(XmlPullParser parser,ChatRoomFileEventExtension chatRoomFileEventExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	// Starts after the transferAdmin start tag. It reads the operator's bare jid, the room jid
    	// and one user's jid and name.
    	int eventType = parser.next();
    	do
        {
            if (eventType == XmlPullParser.START_TAG) {

            	 if (parser.getName().equals("operator"))
                 {              
            		String operator = StringUtils.parseBareAddress(parser.getAttributeValue("", "jid"));
            		chatRoomFileEventExtension.setUserJid(operator);
                 }else if (parser.getName().equals("chatRoom"))
                 {
                	 String roomId = parser.getAttributeValue("", "jid");
                	 chatRoomFileEventExtension.setChatRoomJid(roomId);
                }else if (parser.getName().equals("user"))
                 {
                	 // Each user element calls the same two setters again, so when several users
                	 // are present the last one's values are what remain.
                	 String memberJid = parser.getAttributeValue("", "jid");
                	 String memberName = parser.getAttributeValue("", "name");
                	 chatRoomFileEventExtension.setFileName(memberJid);
                	 chatRoomFileEventExtension.setFileId(memberName);
                 }
            }
            else if (eventType == XmlPullParser.END_TAG) {

                 // Returns on </transferAdmin>, leaving the parser on that tag.
                 if (parser.getName().equals("transferAdmin")) {
                 	return ;
                 }
            }  
            eventType = parser.next();
            if (eventType == XmlPullParser.END_DOCUMENT) {
                done=true; 
            }
        } while (!done);
    }
    
    /**
     * 退出Tenement
     */
    public void parseExitTenement(XmlPullParser parser,ChatRoomEventExtension2 exitTenementtExtension) throws IOException, XmlPullParserException{
    	boolean done=false;
    	int eventType = parser.next();
    	do
        {
			if (eventType == XmlPullParser.START_TAG) {

				 if (parser.getName().equals("tenement"))
	             {              
			    	String roomJid = parser.getAttributeValue("", "id");
			    	// This uses a separate local so that the loop's eventType, which drives the
			    	// do-while, is not overwritten by the attribute value.
			    	String eventType2 = parser.getAttributeValue("", "name");
					exitTenementtExtension.setRoomJid(roomJid);
					exitTenementtExtension.setEventType(eventType2);
			     }else if (parser.getName().equals("chatRoom"))
	             {
	                String memberJid = parser.getAttributeValue("", "jid"); 
	                exitTenementtExtension.setMemberJid(memberJid);
	            }else if (parser.getName().equals("user"))
	             {
	                // A user's jid and chatRoomRole attributes are copied onto the extension; as
	                // with transferAdmin, a later user element overwrites an earlier one.
	                String memberJid = parser.getAttributeValue("", "jid");
	                String chatRoomRole = parser.getAttributeValue("", "chatRoomRole");
	                exitTenementtExtension.setRoomName(memberJid);
	                exitTenementtExtension.setReason(chatRoomRole);
	            }
	        }
	        else if (eventType == XmlPullParser.END_TAG) {

	             // Returns on its own end tag; END_DOCUMENT also ends the loop, leaving whatever
	             // fields were set so far.
	             if (parser.getName().equals("exitTenement")) {
	             	return ;
	             }
	        }  
			eventType = parser.next();
			 if (eventType == XmlPullParser.END_DOCUMENT) {
	                done=true; 
	            }
			} while (!done);
    }
}
