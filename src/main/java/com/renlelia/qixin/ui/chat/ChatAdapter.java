/*
 * Backs a RecyclerView chat screen. It loads the full record for each message of one peer from the
 * per-type stores, keeps the records sorted in one list, gives each a numeric view type, and binds
 * text, image, voice, file, system and news rows. Row clicks lead to deleting, forwarding,
 * downloading, opening articles and placing calls. The constructor, setMessages, addMessages and
 * refreshMessage all look up a light BaseMessage by its type string and bid, then re-sort with the
 * shared comparator. Voice playback uses one MediaPlayer plus shared playing fields across
 * playVoice, playVoiceAt, updateVoiceAnimation and stopVoice. Many handlers cast the context to
 * ChatActivity, so that activity must be the context.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.filemanage.FileOpener;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.providers.AppAgentDao;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.NewsMessageDao;
import com.renlelia.qixin.providers.NonTextMessageStore;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.SystemMessageStore;
import com.renlelia.qixin.providers.TenementDao;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.ArchiveMessage;
import com.renlelia.qixin.service.Article;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.WebViewActivity;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.listener.TransferEventListener;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.FixRatioImageView;
import com.renlelia.qixin.ui.widget.NumberProgressBar;
import com.renlelia.qixin.ui.widget.SmileyParser;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.DateUtils;
import com.renlelia.qixin.utils.FilePathUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.GlideUrlWithToken;
import com.renlelia.qixin.utils.LinkClickListener;
import com.renlelia.qixin.utils.LinkifyUtils;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.audio.AudioFocusCallback;
import com.renlelia.qixin.utils.audio.AudioFocusHelper;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Also acts as the link-click callback for linkified text rows and as the callback of its own
 * AudioFocusHelper. Both focus callbacks have empty bodies, so a focus change does not pause or
 * stop the player.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LinkClickListener,AudioFocusCallback {
	static final String TAG = ChatAdapter.class.getSimpleName();

	/**
	 * Rows in display order, which getItemViewType and onBindViewHolder index directly. Every
	 * method that adds to it sorts it again with messageComparator afterwards. Only deleteMessage
	 * calls a notify method itself, so callers of the loading methods must refresh the view after
	 * changing the list.
	 */
	public List<BaseMessage> messages = Collections.synchronizedList(new ArrayList<BaseMessage>());
	/**
	 * Incoming voice clips that are unread, not local, of mime type 2 and status 2, sorted the
	 * same way as messages. playVoiceAt plays them by index. playVoice removes the clip whose bid
	 * matches playingBid when playback is interrupted.
	 */
	List<NonTextMessage> unreadVoiceMessages = Collections.synchronizedList(new ArrayList<NonTextMessage>());
	/**
	 * Animation and icon of the clip shown as playing. playVoice stops or resets them before it
	 * takes over another row. stopVoice puts the idle drawable back on the icon, chosen by
	 * voiceFromSelf.
	 */
	AnimationDrawable playingAnimation = null;
	ImageView playingView = null;
	private String sessionName = "";
	String peerJid;
	/**
	 * Filled from the constructor's ownJid argument. It is the user's own id, used for the own
	 * avatar, the own nickname and the own contact card.
	 */
	String sessionId = "";
	ICoreService coreService;
	private IXmppConnection xmppConnection;
	/**
	 * Bid of the clip started by playVoiceAt. While voiceStarted is set, bindVoiceMessage restarts
	 * the animation on the row with this bid. playVoice also uses it to mark that clip read and to
	 * drop it from unreadVoiceMessages.
	 */
	private String playingBid = "";
	/**
	 * Created once in the constructor and reused: playVoice and playVoiceAt reset it before every
	 * new source. stopVoice only stops it and never releases it.
	 */
	public MediaPlayer mediaPlayer;

	/**
	 * Set by a voice row's click handler before it calls playVoice. updateVoiceAnimation compares
	 * it by reference with each bound message to decide which row keeps a running animation.
	 */
	BaseMessage playingMessage;
	boolean voicePlaying = false;
	/**
	 * True from the moment playVoiceAt starts a clip until that clip completes or fails to load.
	 * bindVoiceMessage reads it to keep the animation running on the auto-played row across
	 * rebinds.
	 */
	boolean voiceStarted = false;
	/**
	 * Side of the row whose icon playingView holds. It picks record_me_normal or
	 * record_other_normal when that icon is reset.
	 */
	boolean voiceFromSelf;
	/**
	 * Set in playVoice when the user taps the row whose animation is already running. This turns
	 * the tap into a stop and skips starting playback.
	 */
	private boolean voiceCancelled;
	Context context;


	/**
	 * Shared sort order for both lists. It is built with this adapter as its argument and used
	 * after every bulk load or refresh.
	 */
	private final MessageComparator<BaseMessage> messageComparator = new MessageComparator<BaseMessage>(this);



	/**
	 * Receives download requests as a bid through onStringEvent, a flag reset on delete, and
	 * forward requests with a type code. It must be set before any of those actions can fire,
	 * because the handlers call it directly.
	 */
	TransferEventListener listener;

	public void setListener(TransferEventListener listener) {
		this.listener = listener;
	}

	/**
	 * Turns each summary in messageList into its full record by type and bid, drops records the
	 * store cannot find (news excepted), and sorts both lists. While loading it also adjusts send
	 * states of failed outgoing messages and the session's send state. If the binder call throws,
	 * the connection and sessionName keep their initial values. Nothing is notified, since the
	 * adapter is not yet attached.
	 */
	public ChatAdapter(Context context, List<BaseMessage> messageList, String peerJid,
					   String ownJid, ICoreService coreService) {
		this.context = context;
		this.peerJid = peerJid;
		this.sessionId = ownJid;
		this.coreService = coreService;
		// The helper must exist before any playback, because requestAudioFocus and
		// abandonAudioFocus use it without a check. This adapter is registered as its callback.
		this.audioFocus = new AudioFocusHelper(context.getApplicationContext(), this);
		// currentThreadTimeMillis counts CPU time of this thread, not wall time. The two debug
		// lines below therefore report CPU milliseconds spent in each step.
		long start = SystemClock.currentThreadTimeMillis();
		// Get the connection
		try {
			xmppConnection = coreService.getXmppConnection();
			sessionName = VcardHelper.getInstance(this.context).getNickName(sessionId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		JeLog.d(TAG, "loadMessages create adapter step 1 " + (SystemClock.currentThreadTimeMillis() - start) + "ms");
		mediaPlayer = new MediaPlayer();

		String messageId;
		for(BaseMessage message : messageList) {
			String msgType = message.getType();
			// The type string picks which store is queried. A summary whose type matches none of
			// the five strings adds nothing.
			if (msgType.equals("Text")) {
				messageId = message.getBid();
				TextMessage textMessage = TextMessageDao.getInstance(this.context).queryByPacketId(messageId);
				if (textMessage != null) {
					// Send states 5 and 6 are set to 4 on the loaded object. When that message is
					// outgoing (direction codeOne) and its bid equals the id SessionStore keeps
					// for this peer, the session row's send state is also set to 3.
					if (textMessage.getSendState() == 5 || textMessage.getSendState() == 6) {
						textMessage.setSendState(4);
						if (textMessage.getDirection() == AppConstants.codeOne
								&& textMessage.getBid().equals(SessionStore.getInstance(this.context).getSessionId(peerJid))) {
							SessionStore.getInstance(this.context).updateSendState(peerJid, 3);
						}
					}
					messages.add(textMessage);
				}
			} else if (msgType.equals("NonText")) {
				messageId = message.getBid();
				NonTextMessage nonTextMessage = NonTextMessageStore.getInstance(this.context).getByNid(messageId);
				if (nonTextMessage != null) {
					// Status 6 changes the session send state only for an outgoing message that is
					// the session's latest. Status 7 sets it to 3 whatever the direction or
					// position.
					if (nonTextMessage.getStatus() == 6) {
						if (nonTextMessage.getDirection() == AppConstants.codeOne
								&& nonTextMessage.getPacketId().equals(SessionStore.getInstance(this.context).getSessionId(peerJid))) {
							SessionStore.getInstance(this.context).updateSendState(peerJid, 3);
						}
					} else if (nonTextMessage.getStatus() == 7) {
						SessionStore.getInstance(this.context).updateSendState(peerJid, 3);
					}
					messages.add(nonTextMessage);
					// Only incoming voice clips that are downloaded (status 2) and still unread
					// join the auto-play queue. Own clips and clips still in transfer never enter
					// it.
					if (nonTextMessage.getMimeType() == 2 && !nonTextMessage.isLocal()
							&& nonTextMessage.isVoiceUnread() && nonTextMessage.getStatus() == 2) {
						unreadVoiceMessages.add(nonTextMessage);
					}
				}
			} else if (msgType.equals("OfflineFile")) {
				messageId = message.getBid();
				OfflineFile file = OfflineFileDao.getInstance(this.context).getFileByBid(messageId);
				if (file != null) {
					// An offline file changes the session send state only when status is 9, it is
					// outgoing, and its bid matches the session's latest.
					if (file.getStatus() == 9
							&& file.getDirection() == AppConstants.codeOne
							&& file.getBid().equals(SessionStore.getInstance(this.context).getSessionId(peerJid))) {
						SessionStore.getInstance(this.context).updateSendState(peerJid, 3);
					}
					messages.add(file);
				}
			} else if (msgType.equals("System")) {
				messageId = message.getBid();
				SystemMessage systemMessage = SystemMessageStore.getInstance(this.context).getSystemMessage(messageId);
				if (systemMessage != null) {
					messages.add(systemMessage);
				}
			} else if (msgType.equals("News")) {
				messageId = message.getBid();
				NewsMessage newsMessage = NewsMessageDao.getInstance(this.context).queryNewsMessage(messageId);
				messages.add(newsMessage);
			}
		}
		// Sorting both lists with the same comparator keeps the auto-play order of
		// unreadVoiceMessages the same as the on-screen order.
		Collections.sort(messages, messageComparator);

		Collections.sort(unreadVoiceMessages, messageComparator);
		JeLog.d(TAG, "loadMessages create adapter step 2 " + (SystemClock.currentThreadTimeMillis() - start) + "ms");
	}

	/**
	 * Swaps in a fresh copy of one message. Every entry with the same bid is removed from both
	 * lists, duplicates included. The record is queried again, added and both lists re-sorted.
	 * Unlike the constructor it does not adjust send states, unlike addMessages it does not copy
	 * showTimeStamp, and it does not notify the view.
	 */
	public void refreshMessage(BaseMessage message) {

		Iterator<BaseMessage> messageIterator = messages.iterator();
		while (messageIterator.hasNext()) {
			// Removal goes through the iterator, so the loop can keep scanning without a
			// ConcurrentModificationException and catch duplicate bids.
			if (messageIterator.next().getBid().equals(message.getBid())) {
				messageIterator.remove();
			}
		}

		Iterator<NonTextMessage> voiceIterator = unreadVoiceMessages.iterator();
		while (voiceIterator.hasNext()) {
			if (voiceIterator.next().getBid().equals(message.getBid())) {
				voiceIterator.remove();
			}
		}

		//add messages
		String messageId;
		// If the refreshed record no longer exists in its store, the old copy has already been
		// removed, so the row disappears instead of showing stale data.
		String msgType = message.getType();
		if (msgType.equals("Text")) {
			messageId = message.getBid();
			TextMessage textMessage = TextMessageDao.getInstance(context).queryByPacketId(messageId);
			if (textMessage != null) {
				messages.add(textMessage);
			}
		} else if (msgType.equals("NonText")) {
			messageId = message.getBid();
			NonTextMessage nonTextMessage = NonTextMessageStore.getInstance(context).getByNid(messageId);
			if (nonTextMessage != null) {
				messages.add(nonTextMessage);
				if (nonTextMessage.getMimeType() == 2 && !nonTextMessage.isLocal()
						&& nonTextMessage.isVoiceUnread() && nonTextMessage.getStatus() == 2) {
					unreadVoiceMessages.add(nonTextMessage);
				}
			}
		} else if (msgType.equals("OfflineFile")) {
			messageId = message.getBid();
			OfflineFile file = OfflineFileDao.getInstance(context).getFileByBid(messageId);
			if (file != null) {
				messages.add(file);
			}
		} else if (msgType.equals("System")) {
			messageId = message.getBid();
			SystemMessage systemMessage = SystemMessageStore.getInstance(context).getSystemMessage(messageId);
			if (systemMessage != null) {
				messages.add(systemMessage);
			}
		} else if (msgType.equals("News")) {
			messageId = message.getBid();
			NewsMessage newsMessage = NewsMessageDao.getInstance(context).queryNewsMessage(messageId);
			messages.add(newsMessage);
		}

		Collections.sort(messages, messageComparator);

		Collections.sort(unreadVoiceMessages, messageComparator);
	}

	/** Replaces the shown messages with the given list (ChatLoadTask's reload). */
	public void setMessages(List<BaseMessage> mMessages) {
		messages.clear();
		unreadVoiceMessages.clear();
		addMessages(mMessages);
	}

	/**
	 * Appends the full records for mMessages to what is already shown, then re-sorts. The
	 * showTimeStamp flag of each summary is copied onto the loaded record. The checks are separate
	 * ifs, but a type string equals at most one literal, so each summary is handled once. The view
	 * is not notified.
	 */
	public void addMessages(List<BaseMessage> mMessages) {
		String messageId;
		for (BaseMessage message : mMessages) {
			String msgType = message.getType();
			boolean showTime;
			if (msgType.equals("Text")) {
				messageId = message.getBid();
				// The flag is read from the summary before the query, because the freshly loaded
				// record carries its own value that is overwritten next.
				showTime = message.isShowTimeStamp();
				TextMessage textMessage = TextMessageDao.getInstance(context).queryByPacketId(messageId);
				if (textMessage != null) {
					textMessage.setShowTimeStamp(showTime);
					messages.add(textMessage);
				}
			}
			if (msgType.equals("NonText")) {
				messageId = message.getBid();
				showTime = message.isShowTimeStamp();
				NonTextMessage nonTextMessage = NonTextMessageStore.getInstance(context).getByNid(messageId);
				if (nonTextMessage != null) {
					nonTextMessage.setShowTimeStamp(showTime);
					messages.add(nonTextMessage);
					if (nonTextMessage.getMimeType() == 2 && !nonTextMessage.isLocal()
							&& nonTextMessage.isVoiceUnread() && nonTextMessage.getStatus() == 2) {
						unreadVoiceMessages.add(nonTextMessage);
						// Adding an unread clip clears voicePlaying. An older auto-play state then
						// no longer blocks playVoice from treating the player as free.
						voicePlaying = false;
					}
				}
			}
			if (msgType.equals("OfflineFile")) {
				messageId = message.getBid();
				showTime = message.isShowTimeStamp();
				OfflineFile file = OfflineFileDao.getInstance(context).getFileByBid(messageId);
				if (file != null) {
					file.setShowTimeStamp(showTime);
					messages.add(file);
				}
			}
			if (msgType.equals("System")) {
				messageId = message.getBid();
				showTime = message.isShowTimeStamp();
				SystemMessage systemMessage = SystemMessageStore.getInstance(context).getSystemMessage(messageId);
				if (systemMessage != null) {
					systemMessage.setShowTimeStamp(showTime);
					messages.add(systemMessage);
				}
			}
			if (msgType.equals("News")) {
				messageId = message.getBid();
				NewsMessage newsMessage = NewsMessageDao.getInstance(context).queryNewsMessage(messageId);
				messages.add(newsMessage);
			}
		}

		// Sorting after the whole batch gives the same order whether messages arrive in one call
		// or several.
		Collections.sort(messages, messageComparator);

		Collections.sort(unreadVoiceMessages, messageComparator);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The factory builds a holder class and layout for the bit value returned by
		// getItemViewType. The bind methods later test holder.state against the same bits.
		return MessageViewHolderFactory.createViewHolder(parent, viewType);
	}

	@Override
	public int getItemViewType(int position) {
		// Each kind and side gets its own power of two: text 1 or 2, image 4 or 8, voice 16 or 32,
		// offline file 64 or 128, system 256, news 512. The first of each pair is used when
		// isLocal is true, so an own image gives 4 and a received one 8. A NonTextMessage of
		// another mime type, or any other class, yields -1.
		BaseMessage message = messages.get(position);
		int type = -1;
		if(message instanceof TextMessage){
			type = message.isLocal() ? 1 : 2;
		}else if(message instanceof NonTextMessage){
			NonTextMessage mess = (NonTextMessage) message;
			if(mess.getMimeType() == 1){
				type = mess.isLocal() ? 4 : 8;
			}else if(mess.getMimeType() == 2){
				type = mess.isLocal() ? 16 : 32;

			}
		}else if (message instanceof OfflineFile){
			type = message.isLocal() ? 64 : 128;
		}else if (message instanceof SystemMessage){
			type = 256;
		}else if (message instanceof NewsMessage){
			type = 512;
		}
		return type;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The holder's class chooses the bind method. Each bind method then tests the local bit in
		// holder.state (1, 4, 0x10 or 0x40) to choose between the own-message and the peer layout.
		BaseMessage message = messages.get(position);
		if(holder instanceof TextMessageViewHolder){
			bindTextMessage((TextMessageViewHolder)holder, message, position);
		}else if (holder instanceof ImageMessageViewHolder){
			bindImageMessage((ImageMessageViewHolder)holder, message, position);
		}else if (holder instanceof VoiceMessageViewHolder){
			bindVoiceMessage((VoiceMessageViewHolder)holder, message, position);
		}else if (holder instanceof FileMessageViewHolder){
			bindFileMessage((FileMessageViewHolder)holder, message, position);
		}else if (holder instanceof SystemMessageViewHolder){
			bindSystemMessage((SystemMessageViewHolder)holder, message, position);
		}else if (holder instanceof NewsMessageViewHolder){
			bindNewsMessage((NewsMessageViewHolder)holder, message, position);
		}
	}

	@Override
	public int getItemCount() {
		// The list is assigned at construction and never reset, so the null branch only guards
		// against a future reassignment.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The superclass returns RecyclerView.NO_ID, so rows have no stable ids and a
		// notifyDataSetChanged rebinds every visible row.
		return super.getItemId(position);
	}

	private void bindLongClickListener(BaseMessageViewHolder holder, final String senderId) {
		holder.secondaryAvatarView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (peerJid.contains("jeconference")) {
					if (senderId != null && (senderId.contains("@jeapp") || senderId.contains("@jeseparate"))) {
						return false;
					}
					Intent mentionIntent = new Intent(context, CreateGroupChatActivity.class);
					mentionIntent.setAction(CreateGroupChatActivity.MENTION_MEMBER_ACTION);
					mentionIntent.putExtra("mention_jid", senderId);
					mentionIntent.putExtra("conference_jid", peerJid);
					mentionIntent.putExtra("from_chat", true);
					context.startActivity(mentionIntent);

				}
				return true;
			}
		});
	}

	/**
	 * Opens an article inside the app's web view. The URL's domain is rewritten for the current
	 * server. A "#chat_redirect" marker is replaced by "&userIdentify=" plus a connection
	 * property: with the property u1, a url ending in #chat_redirect ends in &userIdentify=u1
	 * instead. If the binder call throws, the value is empty and the url ends with
	 * "&userIdentify=".
	 */
	private void openArticleInWebView(Article article, boolean isJeApp) {
		Intent intent = new Intent(context, WebViewActivity.class);
		String url = JeApplication.serverAddr.replaceUrlDomain(article.getUrl());

		if (url.contains("#chat_redirect")) {
			String userId = "";
			try {
				// 获取 userIdentify 授权码
				userId = coreService.getXmppConnection().getSystemProperty("client.oauth.userIdentify");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			String replaceStr = String.format("&userIdentify=%s", userId);
			intent.putExtra("url", url.replace("#chat_redirect", replaceStr));
		} else {
			intent.putExtra("url", url);
		}
		// Sharing is offered only for articles that are not from an app sender, since with_share
		// is the inverse of is_web_app.
		intent.putExtra("showTitle", "yes");
		intent.putExtra("is_web_app", isJeApp);
		intent.putExtra("with_share", !isJeApp);
		Bundle bundle = new Bundle();
        // The lock manager's current user id travels in its own bundle under "app_lock_data", next
        // to the url extras.
        bundle.putString("use_id", com.github.orangegangsters.lollipin.lib.managers.LockUserManager.getInstance().getUserId());
        intent.putExtra("app_lock_data", bundle);
		context.startActivity(intent);
	}

	/**
	 * Same URL rewriting as openArticleInWebView, but the result goes to whatever activity handles
	 * ACTION_VIEW. An empty url becomes an empty Uri rather than null. When no activity can handle
	 * it, the exception is caught and a short toast is shown.
	 */
	private void openArticle(Article article) {

		String url = JeApplication.serverAddr.replaceUrlDomain(article.getUrl());

		if (url.contains("#chat_redirect")) {
			String userId = "";
			try {
				// 获取 userIdentify 授权码
				userId = coreService.getXmppConnection().getSystemProperty("client.oauth.userIdentify");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			String replaceStr = String.format("&userIdentify=%s", userId);
			url = url.replace("#chat_redirect", replaceStr);
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(TextUtils.isEmpty(url) ? Uri.parse("") : Uri.parse(url));
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.cannot_open), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 加载聊天对象的头像，true：对方的，false：自己的
	 */
	private void loadAvatar(boolean isFriendAvatar, BaseMessageViewHolder holder, String participant, String senderName) {
		// Picks the avatar source by peer kind: vcard URLs for the user and for conference
		// members, the public-account icon, the app agent icon, or the peer's vcard. Each uses a
		// generated default drawable as placeholder. In a conference the default drawable's name
		// is read from timeText, so bindSenderName must fill that view before this runs.
		if (!isFriendAvatar) {
            String avatarSavePath = VcardHelper.getInstance(context).getAvatarUrl(sessionId);
			Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(context, sessionId, sessionName);
			GlideImageLoader.loadImage(context, holder.avatarView, defaultAvatar, avatarSavePath);
		} else {
			// The participant is stored on the avatar view as its tag, so it stays with the view
			// when the holder is recycled.
			holder.secondaryAvatarView.setTag(participant);
			if (peerJid.contains("@jeconference")) {
                String avatarSavePath = VcardHelper.getInstance(context).getAvatarUrl(participant);
				Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(context, participant, holder.timeText.getText().toString());
				GlideImageLoader.loadImage(context, holder.secondaryAvatarView, defaultAvatar, avatarSavePath);
			} else if (peerJid.contains("@jepublic")) {
                String avatarSavePath = PublicAccountDao.getInstance(context).getIconUrl(peerJid);
				Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(context, peerJid, "");
				GlideImageLoader.loadImage(context, holder.secondaryAvatarView, defaultAvatar, avatarSavePath);
			} else if (peerJid.contains("@jeapp")) {
                String avatarSavePath = AppAgentDao.getInstance(context).getAgentIcon(peerJid);
				Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(context, peerJid, "");
				GlideImageLoader.loadImage(context, holder.secondaryAvatarView, defaultAvatar, avatarSavePath);
			} else {
                String avatarSavePath = VcardHelper.getInstance(context).getAvatarUrl(peerJid);
				Drawable defaultAvatar = AvatarUtils.getAvatarDrawable(context, peerJid, senderName);
				GlideImageLoader.loadImage(context, holder.secondaryAvatarView, defaultAvatar, avatarSavePath);
			}
		}
	}

	// Shows the time stamp on the first message and where more than five minutes passed since the previous one
	private void bindTimeStamp(BaseMessage message, BaseMessageViewHolder holder, int position) {
		// See if time stamp should be displayed
		if (position - 1 >= 0) {
			// The gap is always measured to the row just above in the sorted list. Deleting a row
			// therefore changes whether its neighbour shows a stamp after the next rebind.
			BaseMessage pre = messages.get(position - 1);
			// The threshold is 300,000 ms and the test is strictly greater. With the previous row
			// at 1,000,000 ms, a row at 1,300,001 shows its stamp; one at 1,300,000 does not. The
			// stamp goes into the view named nameText.
			if (message.getTime() - pre.getTime() > 5 * 60 * 1000) {
				holder.nameText.setVisibility(View.VISIBLE);
				holder.nameText.setText(DateUtils.formatTimeStamp(context, message.getTimeStamp()));
			} else {
				// Do not show if time span is less than 5 minutes
				holder.nameText.setVisibility(View.GONE);
			}
		} else {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(DateUtils.formatTimeStamp(context, message.getTimeStamp()));
		}
	}

	private void bindSenderName(final String participant, BaseMessageViewHolder holder) {
		if (peerJid.contains("@jeconference.")) {
			holder.timeText.setVisibility(View.VISIBLE);
			String name = VcardHelper.getInstance(context).getNickName(participant);
			holder.timeText.setText(TextUtils.isEmpty(name) ? context.getResources().getString(R.string.unknown_name) : name);
			loadAvatar(true, holder, participant, holder.timeText.getText().toString());
		} else {
			String name = VcardHelper.getInstance(context).getNickName(peerJid);
			holder.timeText.setVisibility(View.GONE);
			loadAvatar(true, holder, participant, name);
		}
	}

	/**
	 * Starts a download of an offline file through the listener. The size limit comes from a
	 * config value parsed with Long.valueOf and defaults to 20 * 1024 * 1024 = 20,971,520 bytes. A
	 * 30,000,000-byte file off Wi-Fi first shows a confirm dialog, while the same file on Wi-Fi
	 * starts at once. The message must be an OfflineFile, because it is cast without a check.
	 */
	final void checkFileDownload(final BaseMessage message) {
		String sizeStr = ConfigUtils.getConfigValue(context, "client.eim.virtualFS.mobile.wifiNoticeFileSize");
		long downloadSizeLimit = 20 * 1024 * 1024;
		if (!TextUtils.isEmpty(sizeStr)) {
			downloadSizeLimit = Long.valueOf(sizeStr);
		}

		if ((!NetworkUtils.isWifiConnected(context))
				&& ((OfflineFile) message).getFilesize() > downloadSizeLimit) {
			new MaterialDialog.Builder(context)
					.theme(Theme.LIGHT)
					.title(context.getResources().getString(R.string.recv_file_confirm_title))
					.content(context.getResources().getString(R.string.wifi_recv))
					.positiveText(R.string.resume_recv)
					.negativeText(R.string.cancel)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							// The status is read again from the store when the user confirms, not
							// taken from the bound object. A transfer that changed state while the
							// dialog was open is then not started twice. Only statuses 1 and 4
							// lead to onStringEvent.
							int status = OfflineFileDao.getInstance(context)
									.getFileByFileId(((OfflineFile) message).getFileId()).getStatus();
							if (status == 1 || status == 4) {
								listener.onStringEvent(message.getBid());
							}
						}
					}).show();
		} else {
			int status = OfflineFileDao.getInstance(context)
					.getFileByFileId(((OfflineFile) message).getFileId()).getStatus();
			if (status == 1 || status == 4) {
				listener.onStringEvent(message.getBid());
			}
		}
	}

	private void bindClickListener(boolean isFriendAvatar, BaseMessageViewHolder holder, final String participant, final String senderName) {
		if (isFriendAvatar) {
            holder.secondaryAvatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (peerJid.contains("@jeapp")) return;
					if (participant.contains("@jeapp") || participant.contains("@jeseparate")) return;
					Intent intent = new Intent(context, ContactsInfoActivity.class);
					intent.putExtra(AppConstants.INTENT_CHAT_PEERJID, participant);
					context.startActivity(intent);
				}
			});
		} else {
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent cardIntent = new Intent(context, ContactsInfoActivity.class);
					cardIntent.putExtra(AppConstants.INTENT_CHAT_PEERJID, sessionId);
					context.startActivity(cardIntent);
				}
			});
		}

	}

	/**
	 * Deletes the first row whose bid matches. It removes the row from the list and from
	 * BaseMessageHelper, deletes the type-specific record, and clears the listener's flag. It then
	 * marks the new first row for a time stamp and updates the session's last-message line if the
	 * last row was removed. Finally it asks the core service to delete the archived copy. The view
	 * is notified even when no bid matched.
	 */
	public void deleteMessage(String messageId, String mPeer, int position) {
		String messageBody = "";
		String senderName = "";
		String senderJid = "";
		int sendState = 0;
		ArchiveMessage archiveMessage = new ArchiveMessage();
		for (BaseMessage baseMessage : messages) {
			if (baseMessage.getBid().equals(messageId)) {
				// The row is removed inside the for-each loop. The break at the end of this block
				// leaves the loop before the iterator is used again.
				messages.remove(baseMessage);

				BaseMessageHelper.getInstance(context).removeMessage(baseMessage.getBid(), peerJid);

				String uid = "";
				//删除归档数据
				archiveMessage.setType("message");
				archiveMessage.setDelLocalFile(false);
				archiveMessage.setWith(this.peerJid);

				if (baseMessage instanceof TextMessage) {
					TextMessageDao.getInstance(context).deleteByPacketId(messageId);
					uid = messageId;
				} else if (baseMessage instanceof NonTextMessage) {
					// The archive id must be looked up before the local row is deleted, since the
					// lookup by nid would find nothing afterwards. Text and news use their bid
					// directly.
					uid = NonTextMessageStore.getInstance(context).getPacketIdByNid(messageId);
					NonTextMessageStore.getInstance(context).deleteByNid(messageId);
				} else if (baseMessage instanceof OfflineFile) {
					// As with non-text messages, the file id is read before deleteByBid removes
					// the row it comes from.
					uid = OfflineFileDao.getInstance(context).getFileIdByBid(messageId);
					OfflineFileDao.getInstance(context).deleteByBid(messageId);
					if (mPeer.contains("@jeconference")) {
						archiveMessage.setType("chatRoomSharedFile");
					} else {
						archiveMessage.setType("offlineFile");
					}
				} else if (baseMessage instanceof NewsMessage) {
					uid = messageId;
					NewsMessageDao.getInstance(context).deleteByPacketId(messageId);
					if (TenementDao.getInstance(context).exists(this.peerJid)) {
						try {
							// The archive address is built as peer + "@jecorp." + the connection's
							// service name. If the binder call throws, the plain peerJid set above
							// is kept.
							archiveMessage.setWith(this.peerJid + "@jecorp." + coreService.getXmppConnection().getServiceName());
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				} else {
					uid = messageId;
				}

				listener.onFlagChanged(false);
				// reset time stamp of the first message
				if (messages.size() > 0) {
					messages.get(0).setShowTimeStamp(true);
				}
				//update chat list
				if (position == messages.size()) {
					if (position > 0) {
						BaseMessage message = messages.get(position - 1);
						if (message instanceof TextMessage) {
							messageBody = ((TextMessage) message).getBody();
							senderJid = ((TextMessage) message).getSenderId();
							senderName = ((TextMessage) message).getSenderName();
							// Text send states map for the session line: 1 stays 1, 4 becomes 3,
							// and every other value becomes 2.
							if (((TextMessage) message).getSendState() == 1) {
								sendState = 1;
							}else if (((TextMessage) message).getSendState() == 4) {
								sendState = 3;
							}
							else {
								sendState = 2;
							}
						} else if (message instanceof NonTextMessage) {
							senderJid = ((NonTextMessage) message).getSenderId();
							senderName = ((NonTextMessage) message).getSenderName();
							int status = ((NonTextMessage) message).getStatus();
							// Only outgoing items get a send state here. Incoming ones leave 0.
							// For non-text messages, statuses 3, 4, 6 and 7 map to 3 and
							// everything else to 2.
							if (((NonTextMessage) message).getDirection() == AppConstants.codeOne) {
								if (status == 3 || status == 4 || status == 6 || status == 7) {
									sendState = 3;
								} else {
									sendState = 2;
								}
							}

							// Non-text rows show a bracketed label instead of a body. For example
							// mime type 2 gives "[" + session_voice + "]". Other mime types leave
							// the body empty.
							if (((NonTextMessage) message).getMimeType() == 1) {
								messageBody = "[" + context.getResources().getString(R.string.picture) + "]";
							} else if (((NonTextMessage) message).getMimeType() == 2) {
								messageBody = "[" + context.getResources().getString(R.string.session_voice) + "]";
							} else if (((NonTextMessage) message).getMimeType() == 3) {
								messageBody = "[" + context.getResources().getString(R.string.session_offline) + "]";
							}
						} else if (message instanceof OfflineFile) {
							senderJid = ((OfflineFile) message).getSenderId();
							senderName = ((OfflineFile) message).getSenderName();
							messageBody = "[" + context.getResources().getString(R.string.session_offline) + "]";
							int status = ((OfflineFile) message).getStatus();
							if (((OfflineFile) message).getDirection() == AppConstants.codeOne) {
								if (status == 6 || status == 5 || status == 9) {
									sendState = 3;
								} else {
									sendState = 2;
								}
							}
						} else if (message instanceof NewsMessage) {
							// A news row's preview is the title of its first article, so the
							// article list must not be empty.
							messageBody = ((NewsMessage) message).getArticles().get(0).getTitle();
							senderJid = ((NewsMessage) message).getSenderId();
							senderName = ((NewsMessage) message).getSenderName();
						}
					}

					// An empty peer id skips the session update. The row is still removed and the
					// archive still deleted.
					if (!TextUtils.isEmpty(mPeer)) {
						SessionStore.getInstance(context).updateLastMessage(mPeer,
								senderName, senderJid, messageBody, sendState);
					}
				}

				archiveMessage.setId(uid);

				try {
					coreService.getRichMessageManager().delSingleArchiveMessage(archiveMessage);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				break;
			}
		}

		// Called outside the loop, so a full rebind happens whether or not a row was removed. This
		// also refreshes time stamps that depend on the neighbour above.
		notifyDataSetChanged();
	}


	/*****************************************
	 * 播放音频
	 **********************************************/

	private AudioFocusHelper audioFocus;
	/**
	 * 请求获取audio焦点
	 */
	private void requestAudioFocus() {
		// Requests focus with the argument 2 and only logs the outcome. Playback goes on even when
		// the request is refused.
		if (audioFocus.requestFocus(2)) {
			LogWrapper.logIfLoggable("AudioFocusHelper", "开始播放录音 request focus success!", Log.DEBUG);
		} else {
			LogWrapper.logIfLoggable("AudioFocusHelper", "开始播放录音 request focus fail!", Log.DEBUG);
		}
	}

	/**
	 * 释放audio焦点
	 */
	final void abandonAudioFocus() {
		// Only logs the result. Callers stop the player themselves, since losing focus stops
		// nothing here.
		if(audioFocus.abandonFocus()) {
			LogWrapper.logIfLoggable("AudioFocusHelper", "结束播放录音 abandon focus success!", Log.DEBUG);
		} else {
			LogWrapper.logIfLoggable("AudioFocusHelper", "结束播放录音 abandon focus fail!", Log.DEBUG);
		}
	}

	/**
	 * Plays one clip when a row is tapped. If another clip's animation is running, its icon is
	 * reset. If the tapped row's own animation is running, the tap becomes a stop. An auto-play
	 * sequence still sounding is ended and its clip marked read. Then the player is reset, fed
	 * dir, prepared, given focus and started, and the row animates until completion. Failures
	 * release focus and stop the player.
	 */
	final void playVoice(String dir, AnimationDrawable animation,
						 ImageView imageView, boolean fromSelf, final boolean autoPlay) {
		int resId = R.drawable.record_me_normal;
		voiceCancelled = false;

		if (playingAnimation != null && playingAnimation.isRunning()) {
			playingAnimation.stop();
			// The same AnimationDrawable means the same row was tapped again. Only that case sets
			// voiceCancelled and skips the start block below.
			if (playingAnimation == animation) {
				voiceCancelled = true;
				if (mediaPlayer.isPlaying()) {
					// The click handler has already set playingMessage to the tapped clip, so this
					// marks that clip read. The stopped clip is then removed from the auto-play
					// queue.
					NonTextMessageStore.getInstance(context).setUnread(playingMessage.getBid(), 0);

					List<NonTextMessage> removeList = new ArrayList<NonTextMessage>();

					for (final NonTextMessage message : unreadVoiceMessages) {
						if (!TextUtils.isEmpty(playingBid) && message.getBid().equals(playingBid)) {
							removeList.add(message);
							break;
						}
					}
					if (!removeList.isEmpty()) {
						unreadVoiceMessages.removeAll(removeList);
					}

					// Only peer rows show an unread marker, so own rows skip the full rebind.
					if (!fromSelf) {
						notifyDataSetChanged();
					}
					voicePlaying = false;
					stopVoice();
				}

			} else if (playingView != null) {
				// voiceFromSelf still holds the previous row's side at this point, because it is
				// updated only after this block. The old icon therefore gets its matching idle
				// drawable.
				playingView.setBackgroundResource(voiceFromSelf ? R.drawable.record_me_normal :
                        R.drawable.record_other_normal);
			}
		}
		// These fields must change before playback starts, because stopVoice and the completion
		// listener act on whatever they hold then.
		playingAnimation = animation;
		playingView = imageView;
		voiceFromSelf = fromSelf;
		/*
		 * * 自动播放未读语音时，若播放的列表中，包含用户点击的语音，则停止播放
		 */
		if(mediaPlayer.isPlaying()) {
			if(voicePlaying){
				voiceStarted = false;
				voicePlaying = false;
				NonTextMessageStore.getInstance(context).setUnread(playingBid, 0);
				notifyDataSetChanged();

				List<NonTextMessage> removeList = new ArrayList<NonTextMessage>();
				for (final NonTextMessage message : unreadVoiceMessages) {
					if (!TextUtils.isEmpty(playingBid) && message.getBid().equals(playingBid)) {
						removeList.add(message);
						break;
					}
				}

				if (!removeList.isEmpty()) {
					unreadVoiceMessages.removeAll(removeList);
				}
			}
		}

		if (!voiceCancelled) {
			// Focus is released and playback stopped only when one of the caught exceptions occurred
			Exception error = null;
			try {
				animation.start();
				// Create or reset
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				} else {
					// A used MediaPlayer accepts setDataSource only after reset returns it to the
					// idle state. Skipping the reset would make the next call throw
					// IllegalStateException, which none of these catch blocks handle.
					mediaPlayer.reset();
				}
				if (playingMessage != null) {
					// The clip is marked read as soon as playback is attempted, not when it ends.
					// A peer row is rebound so its unread marker disappears.
					NonTextMessageStore.getInstance(context).setUnread(playingMessage.getBid(), 0);
					if (!fromSelf) {
						notifyDataSetChanged();
					}
				}
				((ChatActivity)context).resumePanelHelper();

				// Assign audio source
				mediaPlayer.setDataSource(dir);
				// Prepare for playing
				mediaPlayer.prepare();
				// Get the audio focus
				requestAudioFocus();
				// Start playing
				mediaPlayer.start();
				// Finish listening
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					// When the clip ends, focus is released and stopVoice clears the animation and
					// icon. Only an auto-play call also clears voicePlaying.
					@Override
					public void onCompletion(final MediaPlayer mp) {
						abandonAudioFocus();
						stopVoice();
						if (autoPlay)
						{
							voicePlaying = false;
						}
					}
				});
			} catch (IOException e) {
				// Only a load failure resets the row's icon and pauses the panel. The other two
				// exceptions just fall through to the cleanup in finally.
				error = e;
				e.printStackTrace();
				playingMessage = null;
				if (playingAnimation != null) {
					playingAnimation.stop();
					((ChatActivity)context).pausePanelHelper();
				}
				imageView.setBackgroundResource(voiceFromSelf ? resId : R.drawable.record_other_normal);
			} catch (IllegalArgumentException e) {
				error = e;
				e.printStackTrace();
			} catch (NullPointerException e) {
				error = e;
				e.printStackTrace();
			} finally {
				// error stays null on success, so focus is kept for the whole clip and released by
				// the completion listener instead.
				if (error != null) {
					abandonAudioFocus();
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				}
			}
		}
	}

	/**
	 * Plays the queued unread clip at idx. Its completion listener calls this again with idx + 1.
	 * With three queued clips, playVoiceAt(0) plays indexes 0, 1 and 2. Then playVoiceAt(3) finds
	 * 3 > 2, clears voicePlaying, releases focus and stops the chain. Marking a clip read does not
	 * remove it from the queue, so idx + 1 is still the next clip.
	 */
	public void playVoiceAt(final int idx) {
		if(idx > unreadVoiceMessages.size() - 1){
			voicePlaying = false;
			abandonAudioFocus();
			return;
		}
		final NonTextMessage m = unreadVoiceMessages.get(idx);
		// Setting playingBid and voiceStarted before the notify below lets bindVoiceMessage start
		// this row's animation when it rebinds.
		playingBid = m.getBid();
		voiceStarted = true;
		synchronized (mediaPlayer) {
			// Focus is released and playback stopped only when one of the caught exceptions occurred
			Exception error = null;
			try {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				} else {
					mediaPlayer.reset();
				}
				if (m != null) {
					NonTextMessageStore.getInstance(context).setUnread(m.getBid(), 0);
					notifyDataSetChanged();
				}
				((ChatActivity)context).resumePanelHelper();
				mediaPlayer.setDataSource(m.getFilepath());
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(final MediaPlayer mp) {
						abandonAudioFocus();
						voiceStarted = false;
						// The clip is marked read again and rows are rebound before the chain
						// moves on. The finished row then stops animating, because voiceStarted is
						// already false.
						NonTextMessageStore.getInstance(context).setUnread(m.getBid(), 0);
						notifyDataSetChanged();
						playVoiceAt(idx + 1);
					}
				});
			} catch (IOException e) {
				error = e;
				e.printStackTrace();
				// A clip that cannot be loaded ends the chain here instead of skipping to the next
				// index, since the completion listener never fires for it.
				voiceStarted = false;
				notifyDataSetChanged();

			} catch (IllegalArgumentException e) {
				error = e;
				e.printStackTrace();
			} catch (NullPointerException e) {
				error = e;
				e.printStackTrace();
			} finally {
				if (error != null) {
					abandonAudioFocus();
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
				}
			}
		}
	}

	/**
	 * Keeps a row's animation in step with the current clip after the row is rebound. It returns
	 * true when the caller should show the idle drawable: the background is not an
	 * AnimationDrawable, or it is running for a message other than playingMessage, as happens in a
	 * recycled holder. For the playing message it adopts the animation as the shared one and
	 * starts it again.
	 */
	public boolean updateVoiceAnimation(BaseMessage message, ImageView imageView, boolean fromSelf) {
		boolean changed;
		AnimationDrawable animation;
		try {
			animation = (AnimationDrawable)imageView.getBackground();
			if(animation == null){
				return true;
			}
		} catch (ClassCastException e) {
			return true;
		}

		// playingMessage is compared by reference. A reloaded copy of the same message counts as
		// different, and its animation is stopped.
		if (animation != null && playingMessage != message && animation.isRunning()) {
			animation.stop();
			changed = true;
		} else if (animation != null && playingMessage == message && !animation.isRunning()) {
			playingAnimation = animation;
			playingView = imageView;
			playingAnimation.start();
			changed = false;
		} else {
			changed = false;
		}
		return changed;
	}

	/**
	 * Resets the shared playback state. It pauses the panel, clears playingMessage, stops the
	 * player and the animation, and puts the idle drawable on the last playing icon. It does not
	 * release audio focus; callers that need that call abandonAudioFocus themselves.
	 */
	public void stopVoice() {
		((ChatActivity)context).pausePanelHelper();
		playingMessage = null;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (playingAnimation != null && playingAnimation.isRunning()) {
			playingAnimation.stop();
		}
		if (playingView != null) {
			playingView.setBackgroundResource(voiceFromSelf ? R.drawable.record_me_normal :
                    R.drawable.record_other_normal);
		}
	}



	/**
	 * Binds a text row. Both sides share two handlers. A tap on a message with send state 5 offers
	 * to resend it, which deletes the old copy through the chat and sends its body as a new
	 * message. A long press offers delete or forward, and forward passes type code 1. Own rows
	 * show send indicators; peer rows show the sender's name and avatar.
	 */
	public void bindTextMessage(final TextMessageViewHolder holder, final BaseMessage message, final int position){

		holder.statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((TextMessage) message).getSendState() == 5) {
					new MaterialDialog.Builder(context)
							.theme(Theme.LIGHT)
							.content(context.getResources().getString(R.string.resend_message))
							.positiveText(R.string.confirm)
							.negativeText(R.string.cancel)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									try {
										// Resend: drop the failed copy and send its text again.
										com.renlelia.qixin.service.aidl.IChat chat = coreService.getChatManager().getChat(peerJid);
										chat.delMessageById(message.getBid(), peerJid);
										chat.sendMessage(((TextMessage) message).getBody());
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}
							}).show();
				}
			}
		});

		holder.statusText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ContextMenuDialog contextMenuDialog = new ContextMenuDialog(context,
						context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
				contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
					@Override
					public void onItemSelect(String tag) {
						if (context.getResources().getString(R.string.delete).equals(tag)) {
							deleteMessage(message.getBid(), peerJid, position);
						} else if (context.getResources().getString(R.string.forward).equals(tag)) {
							listener.notifyParcelable((TextMessage) message, 1);
						}
					}
				});
				contextMenuDialog.show();
				return true;
			}
		});

		// Bit 1 of holder.state matches the view type used for own text messages.
		if ((holder.state & 1) != 0) {
			TextMessage msg = (TextMessage) message;
			// Smiley codes in the body are replaced by image spans, with 38 passed as the size
			// argument. LinkifyUtils then adds clickable links over the same text.
			holder.statusText.setText(SmileyParser.addSmileySpans(context, msg.getBody(), 38));

			loadAvatar(false, holder, sessionId, sessionName);
			bindClickListener(false, holder, msg.getSenderId(), msg.getSenderName());
			LinkifyUtils.addLinks(holder.statusText, 5);
			// Link taps in this text are sent to onLinkClicked of this adapter.
			LinkifyUtils.setOnLinkClickListener(this);
			this.bindTimeStamp(msg, holder, position);

			// Both indicators are hidden first, because a recycled holder may still show the
			// previous row's state.
			holder.errorIcon.setVisibility(View.GONE);
			holder.loadingBar.setVisibility(View.GONE);
			// Send states 4, 5 and 6 show the error icon; any state other than 3 shows the
			// spinner; state 3 shows neither.
			if (msg.getSendState() == 5 || msg.getSendState() == 6 || msg.getSendState() == 4) {
				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.errorIcon.setTag(msg);
				holder.errorIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			} else if (msg.getSendState() != 3) {
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.loadingBar.setTag(msg);
			} else if(msg.getSendState() == 3) {
				holder.errorIcon.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.GONE);
			}
		} else {
			TextMessage msg = (TextMessage) message;
			bindSenderName(msg.getSenderId(), holder);
			bindClickListener(true, holder, msg.getSenderId(), msg.getSenderName());
			bindLongClickListener(holder, msg.getSenderId());
			holder.statusText.setText(SmileyParser.addSmileySpans(context, msg.getBody(), 38));
			LinkifyUtils.addLinks(holder.statusText, 5);
			LinkifyUtils.setOnLinkClickListener(this);
			bindTimeStamp(msg, holder, position);
		}
	}

	/**
	 * Binds an image row. On the own side (bit 4) the send progress bar shows a thumbnail or mask,
	 * and the message status chooses complete, error or loading. On the peer side the receive
	 * progress bar does the same for incoming images. Long-press menus exist only for statuses 2,
	 * 3 and 6, and in a conference they offer delete only.
	 */
	public void bindImageMessage(final ImageMessageViewHolder holder, final BaseMessage message, final int position){
		if ((holder.state & 4) != 0) {
			NonTextMessage msg = (NonTextMessage) message;
			int progress;
			// Progress is a fraction scaled to a whole percent and truncated. For example 0.375
			// gives 37 and 0.999 gives 99.
			progress = (int)(msg.getProgress() * 100.0);

			Bitmap thumb = null;
			loadAvatar(false, holder, sessionId, sessionName);
			bindClickListener(false, holder, msg.getSenderId(), msg.getSenderName());
			holder.sendProgressBar.setProgress(progress);
			holder.sendProgressBar.setTag(msg);
			holder.sendProgressBar.requestRedraw();
			holder.sendProgressBar.setState(false, false);
			holder.errorIcon.setTag(msg);

			// For direction codeTwo a mask is shown while progress is 0, and a thumbnail of at
			// most 150 is built only once the status is 2. For other directions the local file's
			// thumbnail is used at once. Its masked variant is preferred as the progress bitmap.
			if (msg.getDirection() == AppConstants.codeTwo) {
				if (progress == 0) {
					holder.sendProgressBar.setBitmap(DefaultImages.getImageMaskBitmap(holder.sendProgressBar.getContext()));
				}
				if (msg.getStatus() == 2) {
					thumb = BitmapUtil.getThumbnail(context,
							msg.getFilepath(), FilePathUtils.getFileName(msg.getFilepath()), 150);
					if (thumb == null) {
						thumb = DefaultImages.getDefaultImageBitmap(context);
					}
				}
			} else {
				thumb = BitmapUtil.getThumbnail(context,
						msg.getFilepath(), FilePathUtils.getFileName(msg.getFilepath()), 150);
				if (thumb == null) {
					thumb = DefaultImages.getDefaultImageBitmap(context);
				}
				Bitmap tempBitmap = BitmapUtil.getMaskedThumbnail(context,
						msg.getFilepath(), FilePathUtils.getFileName(msg.getFilepath()), thumb);
				holder.sendProgressBar.setBitmap(tempBitmap == null ? thumb : tempBitmap);

			}
			// The preview reads the message from the view's tag, not from the captured variable,
			// so it follows whichever message the recycled view was last bound to.
			holder.sendProgressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewActivity.startWith((ChatActivity)context, ((BaseMessage) v.getTag()).getBid());
                }
			});

			// Status 2 marks the send complete and shows the plain thumbnail. Statuses 3 and 6
			// show the error icon. Any other status shows the spinner.
			if (msg.getStatus() == 2) {
				holder.sendProgressBar.setSendCompleteStatus(true);
				holder.sendProgressBar.setBitmap(thumb);
				holder.errorIcon.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.GONE);
			} else if (msg.getStatus() == 3 || msg.getStatus() == 6) {
				if (msg.getDirection() == AppConstants.codeTwo) {
					holder.sendProgressBar.setBitmap(DefaultImages.getDefaultImageBitmap(holder.sendProgressBar.getContext()));
					holder.errorIcon.setVisibility(View.VISIBLE);
					holder.loadingBar.setVisibility(View.GONE);
					holder.sendProgressBar.setState(true, false);
					holder.errorIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					holder.errorIcon.setVisibility(View.VISIBLE);
					holder.loadingBar.setVisibility(View.GONE);
					holder.sendProgressBar.setState(true, false);
					holder.sendProgressBar.setBitmap(thumb);
					//右边发图片失败，重发图片
					holder.errorIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				}
			} else {
				holder.errorIcon.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.VISIBLE);
			}

			if (msg.getStatus() == 3 || msg.getStatus() == 6 || msg.getStatus() == 2) {
				holder.sendProgressBar.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						ContextMenuDialog contextMenuDialog;
						// Conversations that are not conferences get delete and forward.
						// Conferences get a single delete entry.
						if (!peerJid.contains("@jeconference")) {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
						} else {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDelete, 1);
						}
						contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
							@Override
							public void onItemSelect(String tag) {
								if (context.getResources().getString(R.string.delete).equals(tag)) {
									// The tap listener is cleared first, so a tap on the row being
									// removed cannot open a preview of a deleted message.
									v.setOnClickListener(null);
									deleteMessage(((BaseMessage) v.getTag()).getBid(), peerJid, position);
								} else if (context.getResources().getString(R.string.forward).equals(tag)) {
									// Forwarding images uses type code 3. Voice uses 2, text 1 and
									// files 5.
									listener.notifyParcelable((NonTextMessage) v.getTag(), 3);
								}
							}
						});
						contextMenuDialog.show();
						return true;
					}
				});
			} else {
				holder.sendProgressBar.setOnLongClickListener(null);
			}
			this.bindTimeStamp(msg, holder, position);

		} else {
			final NonTextMessage msg = (NonTextMessage) message;
			int progress = (int) (msg.getProgress() * 100.0);

			bindSenderName(msg.getSenderId(), holder);
			bindClickListener(true, holder, msg.getSenderId(), msg.getSenderName());
			bindLongClickListener(holder, msg.getSenderId());
			holder.receiveProgressBar.setProgress(progress);
			holder.receiveProgressBar.setTag(msg);
			holder.receiveProgressBar.refresh();
			// The gif flag comes from the file name's extension test, so a gif saved under another
			// name is drawn as a still image.
			holder.receiveProgressBar.setGifFlag(BitmapUtil.isGifFileName(msg.getFilepath()));
			holder.thumbnailView.setTag(msg);
			// Only a received image (status 2) gets a tap-to-preview listener. The thumbnail is
			// read from the file with the file name as key.
			if (msg.getStatus() == 2) {
				Bitmap thumbnail = BitmapUtil.getThumbnail(context,
						msg.getFilepath(), new File(msg.getFilepath()).getName(), 150);

				Bitmap shownBitmap = thumbnail == null ? DefaultImages.getDefaultImageBitmap(context) : thumbnail;

				holder.thumbnailView.setVisibility(View.GONE);
				holder.loadingBar.setVisibility(View.GONE);
				holder.receiveProgressBar.setBitmap(shownBitmap);
				holder.receiveProgressBar.setRevCompleteStatus(true);
				holder.receiveProgressBar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePreviewActivity.startWith((ChatActivity)context, ((BaseMessage) v.getTag()).getBid());
					}
				});
			} else if (msg.getStatus() != 3 && msg.getStatus() != 6) {
				// Statuses 4 and 9 show a transfer error with the default image. Other statuses
				// that are not 2, 3 or 6 show the spinner over a mask.
				if (msg.getStatus() != 4 && msg.getStatus() != 9) {
					holder.thumbnailView.setVisibility(View.GONE);
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.receiveProgressBar.setRevCompleteStatus(false);
					holder.receiveProgressBar.setBitmap(DefaultImages.getImageMaskBitmap(holder.receiveProgressBar.getContext()));
				} else {
					holder.thumbnailView.setVisibility(View.GONE);
					holder.receiveProgressBar.setTransferError(true);
					holder.loadingBar.setVisibility(View.GONE);
					holder.receiveProgressBar.setBitmap(DefaultImages.getDefaultImageBitmap(holder.receiveProgressBar.getContext()));
				}
			} else {
				holder.thumbnailView.setVisibility(View.VISIBLE);
				holder.receiveProgressBar.setNeed2ResumeRecv(false);
				holder.loadingBar.setVisibility(View.GONE);
				holder.receiveProgressBar.setBitmap(DefaultImages.getDefaultImageBitmap(holder.receiveProgressBar.getContext()));
				holder.thumbnailView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});

			}

			if(msg.getStatus() == 3 || msg.getStatus() == 6 || msg.getStatus() == 2){
				holder.receiveProgressBar.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(final View v) {
						ContextMenuDialog contextMenuDialog;
						if (!peerJid.contains("@jeconference")) {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
						} else {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDelete, 1);
						}
						contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
							@Override
							public void onItemSelect(String tag) {
								if (context.getResources().getString(R.string.delete).equals(tag)) {
									v.setOnClickListener(null);
									deleteMessage(((BaseMessage) v.getTag()).getBid(), peerJid, position);
								} else if (context.getResources().getString(R.string.forward).equals(tag)) {
									listener.notifyParcelable((NonTextMessage) v.getTag(), 3);
								}
							}
						});
						contextMenuDialog.show();
						return true;
					}
				});
			} else {
				holder.receiveProgressBar.setOnLongClickListener(null);
			}
			this.bindTimeStamp(msg, holder, position);
		}
	}

	/**
	 * Binds a voice row. Own clips (bit 0x10) show their length, send state and a tap that plays
	 * through playVoice. Peer clips show an unread dot, a failure icon for statuses 3 and 6, and
	 * become playable only at status 2. Both sides offer delete, and forward with type code 2
	 * outside conferences.
	 */
	public void bindVoiceMessage(final VoiceMessageViewHolder holder, final BaseMessage message, final int position){
		if ((holder.state & 0x10) != 0) {
			final NonTextMessage msg = (NonTextMessage) message;
			loadAvatar(false, holder, sessionId, sessionName);
			bindClickListener(false, holder, msg.getSenderId(), msg.getSenderName());

			long length = msg.getVoiceLength();
			// Length is in milliseconds, shown as whole seconds with a floor of one. For example
			// 450 gives 1" and 3,700 gives 3".
			holder.durationText.setText((length / 1000 < 1 ? 1 : length / 1000) + "\"");
			holder.rightContainer.setTag(msg);
			holder.playIcon.setTag(msg);
			holder.loadingBar.setVisibility(View.VISIBLE);
			holder.errorIcon.setTag(msg);
			holder.errorIcon.setVisibility(View.GONE);

			holder.rightContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The clip is read from the icon's tag, so the tap plays whatever message the
					// recycled row now holds.
					NonTextMessage voice = (NonTextMessage) holder.playIcon.getTag();
					playingMessage = voice;
					// updateVoiceAnimation may have swapped in a static drawable. The animation is
					// restored before casting the background.
					if (!(holder.playIcon.getBackground() instanceof AnimationDrawable)) {
						holder.playIcon.setBackgroundResource(R.anim.send_voice);
					}
					playVoice(voice.getFilepath(), (AnimationDrawable) holder.playIcon.getBackground(),
							holder.playIcon, true, false);
				}
			});

			// 动画
			holder.playIcon.setBackgroundResource(R.anim.send_voice);
			if (updateVoiceAnimation(msg, holder.playIcon, true)) {
				holder.playIcon.setBackgroundResource(R.drawable.record_me_normal);
			}
			if (msg.getStatus() == 2) {
				holder.loadingBar.setVisibility(View.GONE);
			} else if (msg.getStatus() == 3 || msg.getStatus() == 6) {
				holder.loadingBar.setVisibility(View.GONE);
				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.errorIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}

			holder.rightContainer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					ContextMenuDialog contextMenuDialog;
					if (!peerJid.contains("@jeconference")) {
						contextMenuDialog = new ContextMenuDialog(context,
								context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
					} else {
						contextMenuDialog = new ContextMenuDialog(context,
								context.getResources().getString(R.string.choice_type), menuDelete, 1);
					}
					contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
						@Override
						public void onItemSelect(String tag) {
							if (context.getResources().getString(R.string.delete).equals(tag)) {
								v.setOnClickListener(null);
								deleteMessage(((BaseMessage) v.getTag()).getBid(), peerJid, position);
							} else if (context.getResources().getString(R.string.forward).equals(tag)) {
								listener.notifyParcelable((NonTextMessage) v.getTag(), 2);
							}
						}
					});
					contextMenuDialog.show();

					return true;
				}
			});
			this.bindTimeStamp(msg, holder, position);
		} else {
			final NonTextMessage msg = (NonTextMessage) message;

			// The unread flag is read by packet id at bind time. That captured value is later
			// passed as autoPlay, so only a clip unread at bind time clears voicePlaying when it
			// ends.
			final boolean hasUnread = (NonTextMessageStore.getInstance(context).getUnreadFlag(msg.getPacketId()) == 1);
			holder.fileIcon.setVisibility(hasUnread ? View.VISIBLE : View.GONE);

			bindSenderName(msg.getSenderId(), holder);
			bindClickListener(true, holder, msg.getSenderId(), msg.getSenderName());
			bindLongClickListener(holder, msg.getSenderId());
			holder.rightContainer.setTag(msg);
			holder.playIcon.setTag(msg);
			holder.durationText.setText("");
			// 动画
			holder.playIcon.setBackgroundResource(R.anim.receive_voice);
			if (updateVoiceAnimation(msg, holder.playIcon, false)) {
				holder.playIcon.setBackgroundResource(R.drawable.record_other_normal);
			}
			// A clip still in transfer (status 1) shows no length, and its tap does nothing.
			if (msg.getStatus() == 1) {
				holder.durationText.setText("");
				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}

				});
			} else if (msg.getStatus() == 3 || msg.getStatus() == 6) {
				holder.durationText.setText("");
				holder.playIcon.setBackgroundResource(R.drawable.voice_fail);
			} else if (msg.getStatus() == 2) {
				long length = msg.getVoiceLength();
				// Unlike the own side there is no one-second floor, so 450 ms shows as 0".
				holder.durationText.setText(length / 1000 + "\"");

				// for continuously play recorder
				if(!TextUtils.isEmpty(playingBid) && playingBid.equals(msg.getBid()) && voiceStarted) {
					holder.playIcon.setBackgroundResource(R.anim.receive_voice);
					AnimationDrawable playIcon = (AnimationDrawable)holder.playIcon.getBackground();
					playIcon.start();
				} else {
					holder.playIcon.setBackgroundResource(R.anim.receive_voice);
				}
				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NonTextMessage voice = (NonTextMessage) holder.playIcon.getTag();
						playingMessage = voice;
						if (!(holder.playIcon.getBackground() instanceof AnimationDrawable)) {
							holder.playIcon.setBackgroundResource(R.anim.receive_voice);
						}
						playVoice(voice.getFilepath(), (AnimationDrawable) holder.playIcon.getBackground(),
								holder.playIcon, false, hasUnread);
					}
				});
			}

			holder.rightContainer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					ContextMenuDialog contextMenuDialog;
					if (!peerJid.contains("@jeconference")) {
						contextMenuDialog = new ContextMenuDialog(context,
								context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
					} else {
						contextMenuDialog = new ContextMenuDialog(context,
								context.getResources().getString(R.string.choice_type), menuDelete, 1);
					}
					contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
						@Override
						public void onItemSelect(String tag) {
							if (context.getResources().getString(R.string.delete).equals(tag)) {
								v.setOnClickListener(null);
								deleteMessage(((BaseMessage) v.getTag()).getBid(), peerJid, position);
							} else if (context.getResources().getString(R.string.forward).equals(tag)) {
								listener.notifyParcelable((NonTextMessage) v.getTag(), 2);
							}
						}
					});
					contextMenuDialog.show();
					return true;
				}
			});
			this.bindTimeStamp(msg, holder, position);
		}
	}

	/**
	 * Binds an offline file row. Name, type icon and size are set first. The status then chooses
	 * which of progress, speed, download, retry and error views show and what they do on tap. Own
	 * files use bit 0x40. Peer files cover statuses 1, 3, 10, 4, 5, 7, 6 and 9. Long-press
	 * delete/forward, with type code 5, is set for most statuses.
	 */
	public void bindFileMessage(final FileMessageViewHolder holder, final BaseMessage message, final int position){
		if ((holder.state & 0x40) != 0) {
			final OfflineFile msg = (OfflineFile) message;

			loadAvatar(false, holder, sessionId, sessionName);
			bindClickListener(false, holder, msg.getSenderId(), msg.getSenderName());

			holder.contentText.setText(msg.getFilename());
			holder.checkIcon.setBackgroundResource(FileOpener.getFileIconRes(context, msg.getFilename()));
			// Progress fraction to a whole percent, truncated the same way as for images.
			int progress = (int) (msg.getProgress() * 100.0);
			long fileSize =  msg.getFilesize();
			holder.deliveredText.setText(FileOpener.formatFileSize(fileSize));
			holder.percentProgressBar.setProgress(progress);
			holder.percentProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			holder.subtitleText.setTag(msg);
			holder.downloadText.setTag(msg);
			holder.checkIcon.setVisibility(View.VISIBLE);
			// Unlike other rows, this container's tag is the file path, not the message. Handlers
			// needing the message read it from downloadText or errorIcon.
			holder.rightContainer.setTag(msg.getFilepath());
			holder.errorIcon.setVisibility(View.GONE);
			holder.errorIcon.setTag(msg);

			if (msg.getStatus() == 3) {
				holder.downloadText.setVisibility(View.GONE);
				holder.percentProgressBar.setVisibility(View.VISIBLE);
				holder.speedText.setVisibility(View.GONE);
				holder.subtitleText.setVisibility(View.VISIBLE);
				holder.senderText.setVisibility(View.GONE);

				holder.rightContainer.setOnLongClickListener(null);

				holder.deliveredText.setText(FileOpener.formatFileSize(fileSize));

				holder.subtitleText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				holder.rightContainer.setOnClickListener(null);

			} else if (msg.getStatus() == 4) {
				holder.downloadText.setVisibility(View.GONE);
				holder.percentProgressBar.setVisibility(View.GONE);
				holder.speedText.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.GONE);
				holder.senderText.setVisibility(View.GONE);

				holder.checkIcon.setVisibility(View.VISIBLE);
				holder.deliveredText.setText(FileOpener.formatFileSize(fileSize));

				holder.speedText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});

			} else if (msg.getStatus() != 6 && msg.getStatus() != 9) {
				if (msg.getStatus() == 5) {
					holder.errorIcon.setVisibility(View.GONE);
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.percentProgressBar.setVisibility(View.GONE);
					holder.speedText.setVisibility(View.GONE);
					holder.subtitleText.setVisibility(View.GONE);
					// Directions other than codeTwo and codeZero show "canceled". Those two show a
					// download link that starts the size check in checkFileDownload.
					if (msg.getDirection() != AppConstants.codeTwo
							&& msg.getDirection() != AppConstants.codeZero) {
						holder.senderText.setVisibility(View.VISIBLE);
						holder.downloadText.setVisibility(View.GONE);
						holder.senderText.setText(R.string.canceled);
					} else {
						holder.downloadText.setVisibility(View.VISIBLE);
						holder.downloadText.setText(R.string.download_file);
						holder.senderText.setVisibility(View.GONE);
						holder.downloadText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkFileDownload((BaseMessage) holder.downloadText.getTag());
							}
						});
					}
					holder.errorIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					holder.rightContainer.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else if (msg.getStatus() == 1) {
					holder.rightContainer.setOnLongClickListener(null);
					holder.senderText.setVisibility(View.GONE);
					// With direction codeTwo the file offers download. Any other direction shows
					// the progress bar instead.
					if (msg.getDirection() == AppConstants.codeTwo) {
						holder.speedText.setVisibility(View.GONE);
						holder.downloadText.setVisibility(View.VISIBLE);
						holder.downloadText.setText(R.string.download_file);
						holder.downloadText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								checkFileDownload(msg);
							}

						});
					} else {
						holder.downloadText.setVisibility(View.GONE);
						holder.speedText.setVisibility(View.GONE);
						holder.percentProgressBar.setVisibility(View.VISIBLE);

						holder.speedText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
					holder.rightContainer.setOnClickListener(null);
				}
			} else {
				// Statuses 6 and 9 show send_fail for directions other than codeTwo and codeZero.
				// Those two get a download_again link. On this side the error icon also retries
				// through checkFileDownload.
				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.subtitleText.setVisibility(View.GONE);
				holder.speedText.setVisibility(View.GONE);
				holder.percentProgressBar.setVisibility(View.GONE);
				holder.senderText.setText(R.string.send_fail);
				if (msg.getDirection() != AppConstants.codeTwo
						&& msg.getDirection() != AppConstants.codeZero) {
					holder.senderText.setVisibility(View.VISIBLE);
					holder.downloadText.setVisibility(View.GONE);
				} else {
					holder.downloadText.setVisibility(View.VISIBLE);
					holder.downloadText.setText(R.string.download_again);
					holder.senderText.setVisibility(View.GONE);
					holder.downloadText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							checkFileDownload((BaseMessage) holder.downloadText.getTag());
						}
					});
				}

				holder.errorIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkFileDownload(msg);
					}
				});

				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
					}
				});
			}

			// Statuses 0, 1 and 3 get no new long-press menu. The earlier branches cleared it for
			// 1 and 3.
			if (msg.getStatus() != 1
					&& msg.getStatus() != 3
					&& msg.getStatus() != 0) {
				holder.rightContainer.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ContextMenuDialog contextMenuDialog;
						if (!peerJid.contains("@jeconference")) {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
						} else {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDelete, 1);
						}
						contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
							@Override
							public void onItemSelect(String tag) {
								if (context.getResources().getString(R.string.delete).equals(tag)) {
									holder.rightContainer.setOnClickListener(null);
									deleteMessage(msg.getBid(), peerJid, position);
								} else if (context.getResources().getString(R.string.forward).equals(tag)) {
									listener.notifyParcelable(msg, 5);
								}
							}
						});
						contextMenuDialog.show();
						return true;
					}
				});
			}
			this.bindTimeStamp(msg, holder, position);
		} else {

			final OfflineFile msg = (OfflineFile) message;
			bindSenderName(msg.getSenderId(), holder);
			bindClickListener(true, holder, msg.getSenderId(), msg.getSenderName());
			bindLongClickListener(holder, msg.getSenderId());

			holder.contentText.setText(msg.getFilename());
			holder.checkIcon.setBackgroundResource(FileOpener.getFileIconRes(context, msg.getFilename()));
			int progress = (int) (msg.getProgress() * 100.0);
			final long fileSize = msg.getFilesize();
			// Shows the bytes done over the total. Progress 0.5 of a 3,000,000-byte file formats
			// 1,500,000 and 3,000,000 joined by "/". It is shown only for status 10.
			String speedText = FileOpener.formatFileSize((long) (msg.getProgress() * fileSize))
					+ "/" + FileOpener.formatFileSize(fileSize);
			holder.deliveredText.setText(FileOpener.formatFileSize(fileSize));
			holder.percentProgressBar.setProgress(progress);
			holder.percentProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
			holder.downloadText.setTag(msg);
			holder.countText.setTag(msg);
			holder.checkIcon.setVisibility(View.VISIBLE);
			holder.errorIcon.setTag(msg);

			// Status 1 shows only the download link. The readText label is set to the pause string
			// while that view stays hidden.
			if (msg.getStatus() == 1) {

				holder.speedText.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.GONE);
				holder.errorIcon.setVisibility(View.GONE);
				holder.percentProgressBar.setVisibility(View.GONE);
				holder.readText.setVisibility(View.GONE);
				holder.countText.setVisibility(View.GONE);

				holder.downloadText.setVisibility(View.VISIBLE);
				holder.downloadText.setText(R.string.download_file);
				holder.readText.setText(R.string.pause);

				holder.rightContainer.setOnLongClickListener(null);

				holder.downloadText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkFileDownload(msg);
					}
				});

				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
					}
				});
			} else if (msg.getStatus() == 3) {

				holder.downloadText.setVisibility(View.GONE);
				holder.speedText.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.GONE);
				holder.errorIcon.setVisibility(View.GONE);
				holder.percentProgressBar.setVisibility(View.VISIBLE);
				holder.readText.setVisibility(View.GONE);
				holder.countText.setVisibility(View.VISIBLE);

				holder.rightContainer.setOnLongClickListener(null);

				holder.readText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}

				});

				holder.countText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}

				});

				holder.rightContainer.setOnClickListener(null);
			} else if (msg.getStatus() == 10) {
				holder.downloadText.setVisibility(View.GONE);
				holder.errorIcon.setVisibility(View.GONE);
				holder.speedText.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.GONE);
				holder.readText.setVisibility(View.VISIBLE);
				holder.countText.setVisibility(View.VISIBLE);
				holder.percentProgressBar.setVisibility(View.VISIBLE);
				holder.readText.setText(R.string.go_on);
				holder.deliveredText.setText(speedText);

				holder.readText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						checkFileDownload(message);
					}
				});
				holder.countText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				holder.rightContainer.setOnClickListener(null);
			} else if (msg.getStatus() != 6 && msg.getStatus() != 9) {
				// Statuses 5 and 7 offer the download link. Status 4 shows the speed view. Any
				// other status in this branch changes no view here.
				if (msg.getStatus() != 5 && msg.getStatus() != 7) {
					if (msg.getStatus() == 4) {
						holder.checkIcon.setVisibility(View.VISIBLE);
						holder.downloadText.setVisibility(View.GONE);
						holder.readText.setVisibility(View.GONE);
						holder.countText.setVisibility(View.GONE);
						holder.titleText.setVisibility(View.GONE);
						holder.percentProgressBar.setVisibility(View.GONE);
						holder.errorIcon.setVisibility(View.GONE);
						holder.speedText.setVisibility(View.VISIBLE);
						holder.speedText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});

						holder.rightContainer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});
					}
				} else {
					holder.readText.setVisibility(View.GONE);
					holder.countText.setVisibility(View.GONE);
					holder.percentProgressBar.setVisibility(View.GONE);
					holder.downloadText.setVisibility(View.VISIBLE);
					holder.downloadText.setText(R.string.download_file);
					holder.speedText.setVisibility(View.GONE);
					holder.titleText.setVisibility(View.GONE);
					holder.checkIcon.setVisibility(View.VISIBLE);
					holder.errorIcon.setVisibility(View.GONE);

					holder.downloadText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// This handler reads the message from the clicked view's tag, which is
							// the downloadText tag set above.
							checkFileDownload((BaseMessage) v.getTag());
						}
					});

					holder.rightContainer.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {
						}
					});
				}
			} else {
				holder.downloadText.setVisibility(View.VISIBLE);
				holder.downloadText.setText(R.string.download_again);
				holder.speedText.setVisibility(View.GONE);
				holder.percentProgressBar.setVisibility(View.GONE);
				holder.readText.setVisibility(View.GONE);
				holder.countText.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.GONE);

				holder.downloadText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkFileDownload((BaseMessage) holder.downloadText.getTag());
					}
				});

				holder.errorIcon.setVisibility(View.VISIBLE);
				holder.errorIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				holder.rightContainer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
					}
				});

			}

			// Every status except 0 gets the delete/forward menu on the peer side, including files
			// still transferring.
			if (msg.getStatus() != 0) {
				holder.rightContainer.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ContextMenuDialog contextMenuDialog;
						if (!peerJid.contains("@jeconference")) {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDeleteForward, 2);
						} else {
							contextMenuDialog = new ContextMenuDialog(context,
									context.getResources().getString(R.string.choice_type), menuDelete, 1);
						}
						contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
							@Override
							public void onItemSelect(String tag) {
								if (context.getResources().getString(R.string.delete).equals(tag)) {
									holder.rightContainer.setOnClickListener(null);
									deleteMessage(msg.getBid(), peerJid, position);
								} else if (context.getResources().getString(R.string.forward).equals(tag)) {
									listener.notifyParcelable(msg, 5);
								}
							}
						});
						contextMenuDialog.show();
						return true;
					}
				});
			}
			// The path tag is set at the end on this side. Any tag set earlier during this bind is
			// overwritten.
			holder.rightContainer.setTag(msg.getFilepath());
			this.bindTimeStamp(msg, holder, position);
		}
	}

	/**
	 * A system row is only its body text and, under the usual five-minute rule, a time stamp. It
	 * has no click or long-press handling.
	 */
	public void bindSystemMessage(SystemMessageViewHolder holder, final BaseMessage message, final int position){
		SystemMessage systemMessage = (SystemMessage) message;
		holder.dateText.setText(systemMessage.getBody());
		bindTimeStamp(systemMessage, holder, position);
	}

	/**
	 * Builds a news card from scratch on each bind. An optional app header is followed by one
	 * large item; a multi-article card adds a smaller item for each further article. A tap opens
	 * the article through openArticleInWebView when the agent's show mode is NEWS_SHOWMODE_WEB,
	 * and through openArticle otherwise. Long press offers delete only.
	 */
	public void bindNewsMessage(final NewsMessageViewHolder holder, final BaseMessage message, final int position){
		if (message instanceof NewsMessage) {
			List<Article> articles = ((NewsMessage) message).getArticles();
			this.bindTimeStamp(message, holder, position);
			// Recycled holders keep the views added by their last bind, so the container is
			// emptied first to stop cards from stacking up.
			holder.leftContainer.removeAllViews();

			boolean isJeApp = false;
			// isJeApp depends on the participant id containing "jeapp". It controls the web view's
			// app flag and whether sharing is offered.
			if (((NewsMessage) message).getParticipant().contains("jeapp")) {
				isJeApp = true;
			}
			int showmode = AppAgentDao.getInstance(this.context).getShowMode(((NewsMessage) message).getParticipant());
			ViewGroup applicationView = (ViewGroup) ((ChatActivity) context).getLayoutInflater().inflate(R.layout.news_application_item, holder.leftContainer, false);
			final CircleImageView applicationImage = (CircleImageView) applicationView.findViewById(R.id.application_image);
			final TextView applicationTitle = (TextView) applicationView.findViewById(R.id.application_title);

			ViewGroup first_item = (ViewGroup) ((ChatActivity) context).getLayoutInflater().inflate(R.layout.news_first_item, holder.leftContainer, false);
			final RelativeLayout first_title_layout = (RelativeLayout) first_item.findViewById(R.id.frist_title_layout);
			final TextView first_title = (TextView) first_item.findViewById(R.id.frist_title);
			final FixRatioImageView first_image = (FixRatioImageView) first_item.findViewById(R.id.frist_image);
			final TextView single_title = (TextView) first_item.findViewById(R.id.single_title);
			final TextView description_text = (TextView) first_item.findViewById(R.id.description_text);
			final TextView read_details_text = (TextView) first_item.findViewById(R.id.read_details_text);

			first_item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					ContextMenuDialog contextMenuDialog;
					contextMenuDialog = new ContextMenuDialog(context,
							context.getResources().getString(R.string.choice_type), menuDelete, 1);
					contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
						@Override
						public void onItemSelect(String tag) {
							if (context.getResources().getString(R.string.delete).equals(tag)) {
								deleteMessage(message.getBid(), peerJid, position);
							}
						}
					});
					contextMenuDialog.show();
					return true;
				}
			});
			if (articles.size() == 1) {
				final Article article = articles.get(0);
				String imageUrl = article.getPicUrl();
				if (!TextUtils.isEmpty(imageUrl)) {
					// Picture URLs get the current server domain and a token query parameter. The
					// Glide loads below also wrap them with the same download token.
					imageUrl = JeApplication.serverAddr.replaceUrlDomain(imageUrl);
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("token", PreferenceStore.getDownloadToken(context));
					imageUrl = ChatHelper.appendQueryParams(imageUrl, param);
				}
				first_title_layout.setVisibility(View.GONE);
				single_title.setVisibility(View.VISIBLE);
				single_title.setText(article.getTitle());
				// App senders get a header tinted with the agent's colour. "#" plus the stored
				// value must parse with Color.parseColor, or it throws IllegalArgumentException.
				// The eight radii round the top-left and top-right corners by 8 px and leave the
				// bottom square.
				if (!TextUtils.isEmpty(((NewsMessage) message).getSenderId()) && ((NewsMessage) message).getSenderId().contains("jeapp")) {
					String color = AppAgentDao.getInstance(this.context).getAgentColor(((NewsMessage) message).getSenderId());
					float[] outerR = new float[]{8, 8, 8, 8, 0, 0, 0, 0};
					RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
					ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
					drawable.getPaint().setColor(Color.parseColor("#" + color));
					drawable.getPaint().setStyle(Paint.Style.FILL);
					// setBackground exists only from Jelly Bean. Older devices use the deprecated
					// setBackgroundDrawable.
					if (VersionUtils.hasJellyBean()) {
						applicationView.setBackground(drawable);
					} else {
						applicationView.setBackgroundDrawable(drawable);
					}
					String appName = AppAgentDao.getInstance(this.context).getAgentName(((NewsMessage) message).getSenderId());
					String iconUrl = AppAgentDao.getInstance(this.context).getAgentIcon(((NewsMessage) message).getSenderId());
					applicationTitle.setText(appName);
					Drawable tempDrawable;
					// The themed getDrawable overload exists only from Lollipop.
					if (VersionUtils.isLollipopOrLater()) {
						tempDrawable = context.getResources().getDrawable(R.drawable.icon_default_app, context.getTheme());
					} else {
						tempDrawable = context.getResources().getDrawable(R.drawable.icon_default_app);
					}
					applicationImage.setImageDrawable(tempDrawable);
					if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(appName)) {
						iconUrl = JeApplication.serverAddr.replaceUrlDomain(iconUrl);
						StringBuilder builder = new StringBuilder(iconUrl);
						GlideUrlWithToken glideUrl = new GlideUrlWithToken(builder.toString(), PreferenceStore.getDownloadToken(context));
						Glide.with(context)
								.load(glideUrl)
								.asBitmap()
								.centerCrop()
								.placeholder(tempDrawable)
								.error(tempDrawable)
								.fallback(tempDrawable)
								.into(applicationImage);
					}
					holder.leftContainer.addView(applicationView);

					first_item.setBackgroundResource(R.drawable.news_selector_3);
				} else {
					first_item.setBackgroundResource(R.drawable.news_selector_6);
				}
				if (!TextUtils.isEmpty(imageUrl)) {
					GlideUrlWithToken glideUrl = new GlideUrlWithToken(imageUrl, PreferenceStore.getDownloadToken(context));
					Glide.with(context)
							.load(glideUrl)
							.asBitmap()
							.error(new ColorDrawable(context.getResources().getColor(R.color.news_gray)))
							.placeholder(new ColorDrawable(context.getResources().getColor(R.color.news_gray)))
							.into(new BitmapImageViewTarget(first_image) {
								@Override
								protected void setResource(Bitmap bitmap) {
									super.setResource(bitmap);
									// The bitmap is fitted to the view's width once it arrives,
									// using the view's size at that moment.
									fitImageToWidth(first_image, bitmap);
								}
							});

				} else {
					// With no picture, the image is hidden and the description is placed under the
					// title with 24 px margins on three sides.
					first_image.setBackgroundResource(R.drawable.news_default);
					first_image.setVisibility(View.GONE);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.addRule(RelativeLayout.BELOW, single_title.getId());
					layoutParams.setMargins(24, 24, 24, 0);
					description_text.setLayoutParams(layoutParams);
				}
				description_text.setVisibility(View.VISIBLE);
				read_details_text.setVisibility(View.VISIBLE);
				description_text.setText(article.getDesc());
				// An article without a URL hides "read details" and disables the item.
				if (TextUtils.isEmpty(article.getUrl())) {
					read_details_text.setVisibility(View.GONE);
					first_item.setEnabled(false);
				}
				// Copies into final locals so the anonymous listener can capture them.
				final int finalShowmode = showmode;
				final boolean finalIsJeApp = isJeApp;
				first_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (finalShowmode == ChatActivity.NEWS_SHOWMODE_WEB) {
							openArticleInWebView(article, finalIsJeApp);
						} else {
							openArticle(article);
						}
					}
				});
				holder.leftContainer.addView(first_item);
				final int finalShowmode1 = showmode;
				final boolean finalIsJeApp1 = isJeApp;
				read_details_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (finalShowmode1 == ChatActivity.NEWS_SHOWMODE_WEB) {
							openArticleInWebView(article, finalIsJeApp1);
						} else {
							openArticle(article);
						}
					}
				});
			} else {
				// Index 0 fills the large item with a title overlay. Each later article gets a
				// divider and a small item. The last item's background is news_selector_3 and the
				// others get news_selector_2, closing the card's outline.
				for (int i = 0; i < articles.size(); i++) {
					final Article article = articles.get(i);
					String imageUrl = article.getPicUrl();
					if (!TextUtils.isEmpty(imageUrl)) {
						imageUrl = JeApplication.serverAddr.replaceUrlDomain(imageUrl);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("token", PreferenceStore.getDownloadToken(context));
						imageUrl = ChatHelper.appendQueryParams(imageUrl, param);
					}
					if (i == 0) {
						first_title.setText(article.getTitle());
						if (!TextUtils.isEmpty(((NewsMessage) message).getSenderId()) && ((NewsMessage) message).getSenderId().contains("jeapp")) {
							// Here the header uses the message's sender name and the agent icon
							// URL as stored, without the domain rewrite done for single-article
							// cards.
							String appName = ((NewsMessage) message).getSenderName();
							String iconUrl = AppAgentDao.getInstance(this.context).getAgentIcon(((NewsMessage) message).getSenderId());
							applicationTitle.setText(appName);
							Drawable tempDrawable;
							if (VersionUtils.isLollipopOrLater()) {
								tempDrawable = context.getResources().getDrawable(R.drawable.icon_twodimensioncode, context.getTheme());
							} else {
								tempDrawable = context.getResources().getDrawable(R.drawable.icon_twodimensioncode);
							}
							applicationImage.setImageDrawable(tempDrawable);
							if (!TextUtils.isEmpty(iconUrl) && !TextUtils.isEmpty(appName)) {
								GlideUrlWithToken glideUrl = new GlideUrlWithToken(iconUrl, PreferenceStore.getDownloadToken(context));
								Glide.with(context)
										.load(glideUrl)
										.asBitmap()
										.centerCrop()
										.placeholder(tempDrawable)
										.error(tempDrawable)
										.fallback(tempDrawable)
										.into(applicationImage);
							}
							holder.leftContainer.addView(applicationView);
							first_item.setBackgroundResource(R.drawable.news_selector_2);
						} else {
							first_item.setBackgroundResource(R.drawable.news_selector_1);
						}
						if (!TextUtils.isEmpty(imageUrl)) {
							GlideUrlWithToken glideUrl = new GlideUrlWithToken(imageUrl, PreferenceStore.getDownloadToken(context));
							Glide.with(context)
									.load(glideUrl)
									.asBitmap()
									.error(new ColorDrawable(context.getResources().getColor(R.color.news_gray)))
									.placeholder(new ColorDrawable(context.getResources().getColor(R.color.news_gray)))
									.into(new BitmapImageViewTarget(first_image) {
										@Override
										protected void setResource(Bitmap bitmap) {
											super.setResource(bitmap);
											fitImageToWidth(first_image, bitmap);
										}
									});
						} else {
							first_image.setBackgroundResource(R.drawable.news_default);
						}
						if (TextUtils.isEmpty(article.getUrl())) {
							first_item.setEnabled(false);
						}
						final int finalShowmode = showmode;
						final boolean finalIsJeApp = isJeApp;

						first_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (finalShowmode == ChatActivity.NEWS_SHOWMODE_WEB) {
									openArticleInWebView(article, finalIsJeApp);
								} else {
									openArticle(article);
								}
							}
						});
						holder.leftContainer.addView(first_item);
					} else {
						((ChatActivity) context).getLayoutInflater().inflate(R.layout.divider_newsgray_layout, holder.leftContainer);
						ViewGroup second_item = (ViewGroup) ((ChatActivity) context).getLayoutInflater().inflate(R.layout.news_second_item, holder.leftContainer, false);
						TextView second_title = (TextView) second_item.findViewById(R.id.second_title);
						ImageView second_image = (ImageView) second_item.findViewById(R.id.second_image);
						if (i == articles.size() - 1) {
							second_item.setBackgroundResource(R.drawable.news_selector_3);
						} else {
							second_item.setBackgroundResource(R.drawable.news_selector_2);
						}
						second_title.setText(article.getTitle());
						if (!TextUtils.isEmpty(imageUrl)) {
							GlideUrlWithToken glideUrl = new GlideUrlWithToken(imageUrl, PreferenceStore.getDownloadToken(context));
							Glide.with(context)
									.load(glideUrl)
									.asBitmap()
									.centerCrop()
									.error(new ColorDrawable(context.getResources().getColor(R.color.news_gray)))
									.placeholder(new ColorDrawable(context.getResources().getColor(R.color.news_gray)))
									.into(second_image);
						} else {
							second_image.setVisibility(View.GONE);
						}
						if (TextUtils.isEmpty(article.getUrl())) {
							second_item.setEnabled(false);
						}
						final int finalShowmode2 = showmode;
						final boolean finalIsJeApp2 = isJeApp;
						second_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (finalShowmode2 == ChatActivity.NEWS_SHOWMODE_WEB) {
									openArticleInWebView(article, finalIsJeApp2);
								} else {
									openArticle(article);
								}
							}
						});
						holder.leftContainer.addView(second_item);

						second_item.setOnLongClickListener(new View.OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								ContextMenuDialog contextMenuDialog;
								contextMenuDialog = new ContextMenuDialog(context,
										context.getResources().getString(R.string.choice_type), menuDelete, 1);
								contextMenuDialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
									@Override
									public void onItemSelect(String tag) {
										if (context.getResources().getString(R.string.delete).equals(tag)) {
											deleteMessage(message.getBid(), peerJid, position);
										}
									}
								});
								contextMenuDialog.show();
								return true;
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Scales the bitmap so its width fills the view and centres it vertically through an image
	 * matrix. For a 600x300 view and a 300x200 bitmap the scale is 2 and the scaled height 400, so
	 * the offset is 0.5 * (300 - 400) = -50 and 50 px are cut at top and bottom. A view not yet
	 * laid out has width 0, which makes the scale 0.
	 */
	private void fitImageToWidth(ImageView v, Bitmap bmp) {
		int scaledBmpWidth = bmp.getWidth();
		int scaledBmpHeight = bmp.getHeight();

		final int imageViewWidth = v.getWidth();
		final int imageViewHeight = v.getHeight();

		final float scale = (float) imageViewWidth / (float) scaledBmpWidth;
		final float yOffset = 0.5f * (imageViewHeight - scale * scaledBmpHeight);

		// The scale and offset are posted onto the view's current matrix rather than a fresh one.
		Matrix matrix = v.getImageMatrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((int) (0 + 0.5f), (int) (yOffset + 0.5f));

		v.setScaleType(ImageView.ScaleType.MATRIX);
		v.setImageMatrix(matrix);
	}

	/**
	 * Height counterpart of fitImageToWidth. For a 300x600 view and a 200x300 bitmap the scale is
	 * 2, the scaled width 400, and the offset 0.5 * (300 - 400) = -50, cropping 50 px on each
	 * side.
	 */
	final void fitImageToHeight(ImageView v, Bitmap bmp) {
		int scaledBmpWidth = bmp.getWidth();
		int scaledBmpHeight = bmp.getHeight();

		final int imageViewWidth = v.getWidth();
		final int imageViewHeight = v.getHeight();

		final float scale = (float) imageViewHeight / (float) scaledBmpHeight;
		final float xOffset = 0.5f * (imageViewWidth - scale * scaledBmpWidth);

		Matrix matrix = v.getImageMatrix();
		matrix.postScale(scale, scale);
		matrix.postTranslate((int) (xOffset + 0.5f), (int) (0 + 0.5f));

		v.setScaleType(ImageView.ScaleType.MATRIX);
		v.setImageMatrix(matrix);
	}

	/**
	 * Handles taps on linkified text. A "tel:" link uses the part after its first colon as the
	 * number, so "tel:12345" gives 12345. Nothing happens while a call is active. A number with
	 * area code goes to the in-app call screen, or to a toast when it is the user's own number.
	 * Without a voice gateway the system dialer is used; otherwise a menu lets the user choose.
	 * Any other link opens in WebViewActivity.
	 */
	@Override
	public void onLinkClicked(String url, String tag) {
		final String sips = url.toString();
		try {
			if(url.startsWith("tel:"))
			{
				try {
					// If the call check throws, the error is printed and the link is handled as if
					// no call were active.
					if(coreService.getSipPhoneManager().isCalling()){
						return;
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				if(VcardHelper.getInstance(context).hasPagerWithAreaCode(sips.split(":")[1]))
				{
					if(PhoneUtils.isNetworkConnected(context)) {
						// The own SIP account, minus its own prefix, is compared with the tapped
						// number to block calling oneself.
						if(PhoneUtils.removeOwnPrefix(context,PreferenceStore.getSipAccount(context)).equals(sips.split(":")[1])){
							CustomToast.makeCustomTextRes(context, R.string.not_support_call_myself, Toast.LENGTH_SHORT).show();
						}else{
							Intent intent = new Intent(context, InCallActivity.class);
							intent.setAction("make_call_action");
							intent.putExtra("makecall",sips.split(":")[1]);
							intent.putExtra("always_add_callprefix", true);
							intent.putExtra("name","");
							intent.putExtra("participant","");
							context.startActivity(intent);
						}
					}
					else
					{
						CommonDialogs.showNetworkDialog(context);
					}
				}
				else if(!PreferenceStore.isVoiceGatewayEnabled(context)){
					// 不显示对话框，用callto协议调用系统拨打电话
					PhoneUtils.makeCall(context,sips.split(":")[1]);
				}
				else {
					ContextMenuDialog dialog = new ContextMenuDialog(context,
							context.getResources().getString(R.string.choice_type), menuCall, 1);

					dialog.setListener(new ContextMenuDialog.ContextMenuDialogListener() {
						@Override
						public void onItemSelect(String tag) {
							// The menu's first label starts an in-app call when the network is up.
							// Any other choice hands the number to the system dialer.
							if (context.getResources().getString(R.string.qixin_call).equals(tag)) {
								if (PhoneUtils.isNetworkConnected(context)) {
									Intent intent = new Intent(context, InCallActivity.class);
									intent.setAction("make_call_action");
									intent.putExtra("makecall", sips.split(":")[1]);
									intent.putExtra("always_add_callprefix", true);
									intent.putExtra("name", "");
									intent.putExtra("participant", "");
									context.startActivity(intent);
								} else {
									CommonDialogs.showNetworkDialog(context);
								}
							} else {
								PhoneUtils.makeCall(context, sips.split(":")[1]);
							}
						}
					});
					dialog.show();
				}
			}
			else {
				Intent intent= new Intent(context,WebViewActivity.class);
				intent.putExtra("url",url);
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty on purpose in this adapter: gaining focus starts nothing.
	 */
	@Override
	public void onGainedAudioFocus() {
	}

	/**
	 * Losing focus, with or without ducking, does not pause the player.
	 */
	@Override
	public void onLostAudioFocus(boolean canDuck) {
	}

	/**
	 * Resource ids of the labels that ContextMenuDialog shows. Selection handlers compare the
	 * returned tag with getString of the same ids, so a label must match in both places.
	 */
	int[] menuCopyDeleteForward = {R.string.copy, R.string.delete, R.string.forward};
	int[] menuCopyDeleteResend = {R.string.copy, R.string.delete, R.string.resend_message};
	int[] menuDeleteForward = {R.string.delete, R.string.forward};
	int[] menuDelete = {R.string.delete};
	int[] menuDeleteResend = {R.string.delete, R.string.resend_message};
	int[] menuCall = {R.string.qixin_call, R.string.sub_gsm_call};
	int[] menuFileDeleteForward = {R.string.delete, R.string.forward};
	int[] menuFileDeleteResend = {R.string.delete, R.string.resend_message};


}
