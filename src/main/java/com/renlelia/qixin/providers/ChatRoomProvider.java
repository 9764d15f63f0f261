/*
 * Stores group chat rooms through two content URIs. ChatRoomsContract holds one row per room, with
 * subject, description, admin, 0/1 flags and pinyin forms of the subject. RoomMembers holds one
 * row per member, keyed by a composite jid built from the member jid and the room's local name.
 * insertChatRoom replaces the room's member rows and then inserts the room row. getChatRoom
 * rebuilds a ChatRoom from both tables, with the admin listed first. Most other methods read, test
 * or update one room by its jid. changeAdmin keeps the admin column and the members' role values
 * in step. A lazily created shared instance, built through the private constructor, works on the
 * application context.
 */
package com.renlelia.qixin.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.utils.PinyinUtils2;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.jivesoftware.smack.util.StringUtils;

public class ChatRoomProvider {
	
	private static final String TAG = ChatRoomProvider.class.getSimpleName();
	
	private Context context;
	
	private static ChatRoomProvider instance;
	/**
	 * Double-checked creation under the class lock, kept on the application context. Later calls
	 * ignore their context argument.
	 */
	public static ChatRoomProvider getInstance(Context context) {
		if(instance == null) {
			synchronized (ChatRoomProvider.class) {
				if(instance == null) {
					instance = new ChatRoomProvider(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	private ChatRoomProvider(Context context) {
		this.context = context;
	}
	
	/**
	 * Member rows are written before the room row. Because insertRoomMembers catches its own
	 * exceptions, a failed member write still lets the room row be inserted. No check for an
	 * existing row with the same jid is made first.
	 */
	public void insertChatRoom(ChatRoom chatRoom) {
		ContentValues values = new ContentValues(16);
        values.put("jid",chatRoom.getChatRoomJid());
        values.put("admin",chatRoom.getAdmin());
        values.put("creator",chatRoom.getCreatorJid());
        values.put("subject", chatRoom.getSubject());
        values.put("description", chatRoom.getDescription());
        values.put("need_to_change_avatar", chatRoom.getNeedToUpdateInfoFlag());
        // Booleans are stored as 1 or 0, and getChatRoom reads them back as "== 1".
        values.put("member_invite_flag", chatRoom.getMemberInviteFlag() ? 1: 0);
        values.put("member_exit_flag", chatRoom.getMemberExitFlag() ? 1: 0);
        values.put("conf_enable_flag", chatRoom.isCreateConfEnabled() ? 1: 0);
        values.put("apply_admin", chatRoom.isApplyAdmin() ? 1: 0);
        values.put("creation_date", chatRoom.getCreationDate());
        values.put("modification_date", chatRoom.getModificationDate());
        // Full and short pinyin are derived from the subject at insert time and stored beside it.
        values.put("pinyin", PinyinUtils2.toPinyin(chatRoom.getSubject()));
        values.put("short_pinyin", PinyinUtils2.toShortPinyin(chatRoom.getSubject()));
        values.put("avatar_url", chatRoom.getAvatarUrl());
        
        insertRoomMembers(chatRoom);
        
		context.getContentResolver().insert(ChatRoomsContract.CONTENT_URI,values);
	}
	
	/**
	 * Parameterised insert whose six placeholders follow the column order of the roomMembers
	 * table.
	 */
	String insertMemberSql = "insert into roomMembers(" +
	    		 "jid" + "," +
	    		 "chatroom_jid" + "," +
	    		 "member_jid" + "," +
	    		 "member_name" + "," +
	    		 "pinyin" + "," +
	    		 "role" + 
	    		 ") values(" +
	    		 " ?, ?, ?, ?, ?, ?)";
	
	public void insertRoomMembers(ChatRoom chatRoom) {
    	List<String> members = new ArrayList<String>();
    	if(!TextUtils.isEmpty(chatRoom.getAdmin())) {
    		members.add(chatRoom.getAdmin());
    	}
    	members.addAll(chatRoom.getUsers());
        // Sized to the member count, so bulkInsert receives no null entries.
        ContentValues[] values = new ContentValues[members.size()];
        // This database handle is used only to open and close the transaction around the provider
        // calls.
        SQLiteDatabase database = UserDataProvider.getHelperInstance(context).getDatabase();
        try {
            // The delete and the bulk insert run inside a transaction on the helper's database. On
            // an exception, the error is logged and endTransaction runs without the success mark,
            // so the old member rows are kept.
            database.beginTransaction();
            deleteMembersByRoom(chatRoom.getChatRoomJid());
            int i = 0;
            for (String member : members) {
        		ContentValues value = new ContentValues();
        		value.put("jid", member + '_' + StringUtils.parseName(chatRoom.getChatRoomJid()));
        		value.put("chatroom_jid", chatRoom.getChatRoomJid());
        		value.put("member_jid", member);
        		// Name and pinyin start empty for every member row written here.
        		value.put("member_name", "");
        		value.put("pinyin", "");
        		// role 1 marks the room admin
        		value.put("role", (!TextUtils.isEmpty(chatRoom.getAdmin()) && chatRoom.getAdmin().equals(member)) ? 1 : 0);
        		values[i++] = value;
            }
        	context.getContentResolver().bulkInsert(RoomMembers.CONTENT_URI, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
		
	}
	
	/**
	 * Removes every member row of one room. It runs the same delete as clearRoomMembers.
	 */
	public void deleteMembersByRoom(String toRoomJid) {
        String selection = "chatroom_jid=?";
        String[] selectionArgs = {toRoomJid};
        context.getContentResolver().delete(RoomMembers.CONTENT_URI, selection, selectionArgs); 
	}
	
	/**
	 * Removes only the room row. Its member rows stay until deleteMembersByRoom or
	 * clearRoomMembers runs.
	 */
	public void deleteChatRoom(String toRoomJid) {
        String selection = "jid=?";
        String[] selectionArgs = {toRoomJid};
        context.getContentResolver().delete(ChatRoomsContract.CONTENT_URI, selection, selectionArgs); 
	}
	
	/**
	 * Both conditions must match, so only that member's row in that room is removed.
	 */
	public void deleteMember(String roomJid, String member) {
        String selection = "chatroom_jid=? AND member_jid=?";
        String[] selectionArgs = {roomJid, member};
        context.getContentResolver().delete(RoomMembers.CONTENT_URI, selection, selectionArgs); 
	}
	
	public void clearRoomMembers(String toRoomJid) {
        String selection = "chatroom_jid=?";
        String[] selectionArgs = {toRoomJid};
        context.getContentResolver().delete(RoomMembers.CONTENT_URI, selection, selectionArgs); 
	}
	
	/**
	 * Room jids in insertion order (_id ASC). The list is empty when the query returns no cursor.
	 */
	public List<String> getAllRoomJids() {
		List<String> roomJids = new ArrayList<String>();
		String[] projection = {"jid"};
        Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI,projection, null,null, "_id ASC");
		if(cursor != null) {
			while(cursor.moveToNext()) {
				roomJids.add(cursor.getString(0));
			}
			cursor.close();
		}
		return roomJids;
	}

	
	/**
	 * Sets the stored need_to_change_avatar value of one room to the given int.
	 */
	public void updateNeedToUpdateInfoFlag(String toRoomJid, int needToChangeAvatar) {
        String selection = "jid=?";
        String[] selectionArgs = {toRoomJid};
        ContentValues values = new ContentValues();
        values.put("need_to_change_avatar", needToChangeAvatar);
        context.getContentResolver().update(ChatRoomsContract.CONTENT_URI, values, selection, selectionArgs);
	}
	
	/**
	 * Stored as 1 for true and 0 for false.
	 */
	public void updateMemberInviteFlag(String toRoomJid, boolean memberInviteFlag) {
        String selection = "jid=?";
        String[] selectionArgs = {toRoomJid};
        ContentValues values = new ContentValues();
        values.put("member_invite_flag", memberInviteFlag ? 1 : 0);
        context.getContentResolver().update(ChatRoomsContract.CONTENT_URI, values, selection, selectionArgs);
	}
	
	public void updateMemberExitFlag(String toRoomJid, boolean memberExitFlag) {
        String selection = "jid=?";
        String[] selectionArgs = {toRoomJid};
        ContentValues values = new ContentValues();
        values.put("member_exit_flag", memberExitFlag ? 1 : 0);
        context.getContentResolver().update(ChatRoomsContract.CONTENT_URI, values, selection, selectionArgs);
	}
	
	public void updateCreateConfEnabled(String toRoomJid, boolean createConfEnabled) {
        String selection = "jid=?";
        String[] selectionArgs = {toRoomJid};
        ContentValues values = new ContentValues();
        values.put("conf_enable_flag", createConfEnabled ? 1 : 0);
        context.getContentResolver().update(ChatRoomsContract.CONTENT_URI, values, selection, selectionArgs);
	}
	
    /**
     * Returns null for an empty jid or an unknown room, and reads only the first matching row.
     * creator and avatar_url are not loaded. Members come from a second query through
     * getRoomMemberJids.
     */
    public ChatRoom getChatRoom(String roomJid) {
        ChatRoom chatRoom = null;

        if (!TextUtils.isEmpty(roomJid)) {
	        String selection = "jid=?";
	        String[] selectionArgs = {roomJid};
	        Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);
	        
	        if (cursor != null) {
	            if (cursor.moveToNext()) {
	                chatRoom = new ChatRoom(cursor.getString(cursor.getColumnIndex("jid")));
	                chatRoom.setSubject(cursor.getString(cursor.getColumnIndex("subject")));
	                chatRoom.setDescription(cursor.getString(cursor.getColumnIndex("description")));
	                chatRoom.setAdmin(cursor.getString(cursor.getColumnIndex("admin")));
	                chatRoom.setNeedToUpdateInfoFlag(cursor.getInt(cursor.getColumnIndex("need_to_change_avatar")));
	                chatRoom.setMemberInviteFlag(cursor.getInt(cursor.getColumnIndex("member_invite_flag")) == 1);
	                chatRoom.setMemberExitFlag(cursor.getInt(cursor.getColumnIndex("member_exit_flag")) == 1);
	                chatRoom.setCreateConfEnabled(cursor.getInt(cursor.getColumnIndex("conf_enable_flag")) == 1);
	                chatRoom.setApplyAdmin(cursor.getInt(cursor.getColumnIndex("apply_admin")) == 1);
		            chatRoom.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
		            chatRoom.setShortPinyin(cursor.getString(cursor.getColumnIndex("short_pinyin")));
		            chatRoom.setCreationDate(cursor.getString(cursor.getColumnIndex("creation_date")));
		            chatRoom.setModificationDate(cursor.getString(cursor.getColumnIndex("modification_date")));
	                chatRoom.addAllUser(getRoomMemberJids(roomJid));
	            }
	            cursor.close();
	        }
        }
		
		return chatRoom;
	}
    
    /**
     * "role DESC" puts the admin (role 1) before other members, then pinyin ASC orders the rest.
     * An empty jid or a null cursor yields an empty list.
     */
    public List<String> getRoomMemberJids(String roomJid) {
        List<String> members = new ArrayList<String>();

        if (!TextUtils.isEmpty(roomJid)) {
            String selection = "chatroom_jid=?";
            String[] selectionArgs = {roomJid};
            Cursor cursor = context.getContentResolver().query(RoomMembers.CONTENT_URI, null, selection, selectionArgs, "role DESC,"+"pinyin ASC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    members.add(cursor.getString(cursor.getColumnIndex("member_jid")));
                }
                cursor.close();
            }
        }

        return members;
    }
    
    /**
     * Returns "" for an empty jid or no match. If several rows match, the last one read wins. A
     * stored null subject is returned as null.
     */
    public String getRoomSubject(String roomJid) {
    	String subject = "";

        if (!TextUtils.isEmpty(roomJid)) {
            String selection = "jid=?";
            String[] selectionArgs = {roomJid};
            String[] projection = {"subject"};
            Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, projection, selection, selectionArgs, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    subject = cursor.getString(0);
                }
                cursor.close();
            }
        }

        return subject;
    }
    
    /**
     * Same lookup as getRoomSubject, but reading the pinyin column.
     */
    public String getRoomPinyin(String roomJid) {
    	String pinyin = "";

        if (!TextUtils.isEmpty(roomJid)) {
            String selection = "jid=?";
            String[] selectionArgs = {roomJid};
            Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pinyin = cursor.getString(cursor.getColumnIndex("pinyin"));
                }
                cursor.close();
            }
        }

        return pinyin;
    }
    
    /**
     * Unlike the neighbouring getters, roomJid is not checked for emptiness before the query. ""
     * is returned when no row matches.
     */
    public String getRoomAvatarUrl(String roomJid) {
    	String avatarUrl = "";

        String selection = "jid=?";
        String[] selectionArgs = {roomJid};
        Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
            	avatarUrl = cursor.getString(cursor.getColumnIndex("avatar_url"));
            }
            cursor.close();
        }
        return avatarUrl;
    }
    
    /**
     * Only null is rejected, so an empty jid is still queried. hasRoom also rejects the empty
     * string.
     */
    public boolean existsRoom(String roomJid) {
    	boolean exist = false;

        if (roomJid != null) {
            String selection = "jid=?";
            String[] selectionArgs = {roomJid};
            Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
                exist = cursor.moveToNext();
                cursor.close();
            }
        }

        return exist;
    }
    
    /**
     * True only when the room's subject is non-empty. A NULL subject also fails the test, because
     * a SQL comparison with NULL is not true.
     */
    public boolean hasSubject(String roomJid) {
    	boolean hasRoom = false;
        if (roomJid != null) {
            String selection = "jid=? and " + "subject!=?";
            String[] selectionArgs = {roomJid, ""};
            Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
            	hasRoom = cursor.moveToNext();
                cursor.close();
            }
        }
        return hasRoom;
    }
    
    /**
     * With isCurrentRoom true, it asks whether this room has the subject. With false, it asks
     * whether any other room uses it. Example: subject "Team", jid "a" and false are true if room
     * "b" is named "Team". An empty subject always gives false.
     */
    public boolean hasRoomWithSubject(String subject, String roomJid, boolean isCurrentRoom) {
    	boolean hasRoom = false;
        if (!TextUtils.isEmpty(subject)) {
	        String selection = isCurrentRoom ? "subject=? AND " + "jid=?" :
	        					               "subject=? AND " + "jid!=?";
            String[] selectionArgs = {subject, roomJid};
            Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
            	hasRoom = cursor.moveToNext();
                cursor.close();
            }
        }
        return hasRoom;
    }
    
    public boolean hasRoom(String roomJid) {
    	boolean hasRoom = false;
        if (!TextUtils.isEmpty(roomJid)) {
            String selection = "jid=?";
            String[] selectionArgs = {roomJid};
            Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null) {
            	hasRoom = cursor.moveToNext();
                cursor.close();
            }
        }
        return hasRoom;
    }
    
    /**
     * Sets the flag to 1 on every room whose stored flag is 0, leaving any other value unchanged.
     * Each room gets its own update call.
     */
    public void markAvatarUpdateNeeded() {
		String[] projection = {"jid", "need_to_change_avatar"};
        Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI,projection, null,null, null);
		if(cursor != null) {
			while(cursor.moveToNext()) {
				String jid = cursor.getString(cursor.getColumnIndex("jid"));
				int needToUpdateInfoFlag = cursor.getInt(cursor.getColumnIndex("need_to_change_avatar"));
				
				if(needToUpdateInfoFlag == 0) {
					updateNeedToUpdateInfoFlag(jid, 1);
				}
			}
			cursor.close();
		}
	}
    
    /**
     * Three separate updates: the room's admin column, role 0 on the old admin's member row, then
     * role 1 on the new admin's row. Member rows are found by the same composite jid that
     * insertRoomMembers builds. If a member row is absent, that update matches nothing.
     */
    public void changeAdmin(ChatRoom chatRoom, String oldAdmin) {
        String selection = "jid=?";
        String[] selectionArgs = {chatRoom.getChatRoomJid()};
        ContentValues values = new ContentValues();
        values.put("admin", chatRoom.getAdmin());
        context.getContentResolver().update(ChatRoomsContract.CONTENT_URI, values, selection, selectionArgs);
        
        selection = "jid=?";
        selectionArgs = new String[] {oldAdmin + '_' + StringUtils.parseName(chatRoom.getChatRoomJid())};
        values = new ContentValues();
        values.put("role", 0);
        context.getContentResolver().update(RoomMembers.CONTENT_URI, values, selection, selectionArgs);

        selection = "jid=?";
        selectionArgs = new String[] {chatRoom.getAdmin() + '_' + StringUtils.parseName(chatRoom.getChatRoomJid())};
        values = new ContentValues();
        values.put("role", 1);
        context.getContentResolver().update(RoomMembers.CONTENT_URI, values, selection, selectionArgs);
	}
    
    /**
     * Adds two counts: the rooms whose admin equals jid, and the rooms whose jid also appears in
     * the topContacts table. Example: admin of 2 rooms with 3 rooms in topContacts gives 5, and a
     * room in both sets is counted twice.
     */
    public int countRoomsForAdmin(String jid) {
    	int count = 0;
		Cursor cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, new String[]{"_id"} , "admin = ?", new String[]{jid}, null);
		if(cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
	
		cursor = context.getContentResolver().query(ChatRoomsContract.CONTENT_URI, new String[]{"_id"} , "jid IN (SELECT jid FROM topContacts)", null, null);
		if(cursor != null) {
			count += cursor.getCount();
			cursor.close();
		}
		
		return count;
    }
}
