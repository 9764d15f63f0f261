/*
 * Shows one conversation's message list and connects it to the chat services behind ICoreService.
 * onActivityCreated reads the chat type, participant and own id from the arguments, then runs
 * loadData, setupContent and initViews in that order. loadData gets the per-participant chat,
 * non-text chat and offline transfer plus the session, rich-message and public-account managers,
 * and registers a listener on each. setupContent calls loadMessages, which reads messages from the
 * local database and rebuilds the adapter and layout manager; initViews comes last because its
 * listeners use both. New messages come back through onMessageArrived, and adapter actions arrive
 * as TransferEventListener callbacks that call the service interfaces, several of them off the UI
 * thread via ThreadSupport.
 */
package com.renlelia.qixin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.BaseMessageHelper;
import com.renlelia.qixin.providers.OfflineFileDao;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.SystemMessageStore;
import com.renlelia.qixin.providers.TextMessageDao;
import com.renlelia.qixin.service.BaseMessage;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.NewsMessage;
import com.renlelia.qixin.service.NonTextMessage;
import com.renlelia.qixin.service.OfflineFile;
import com.renlelia.qixin.service.SystemMessage;
import com.renlelia.qixin.service.TextMessage;
import com.renlelia.qixin.service.aidl.IChat;
import com.renlelia.qixin.service.aidl.IChatManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.INonTextChat;
import com.renlelia.qixin.service.aidl.INonTextChatManager;
import com.renlelia.qixin.service.aidl.IOfflineTransfer;
import com.renlelia.qixin.service.aidl.IOfflineTransferManager;
import com.renlelia.qixin.service.aidl.IPublicAccountManager;
import com.renlelia.qixin.service.aidl.IRichMessageManager;
import com.renlelia.qixin.service.aidl.ISessionManager;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.chat.ChatAdapter;
import com.renlelia.qixin.ui.listener.TransferEventListener;
import com.renlelia.qixin.ui.widget.ActionListener;
import com.renlelia.qixin.ui.widget.JeSwipeRefreshLayout;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.PerfMonitor;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The hosting activity must implement PerformCallback, which onAttach enforces. The fragment also
 * registers itself as the adapter's TransferEventListener on every loadMessages.
 */
public class ChatFragment extends JeFragment implements
TransferEventListener {
	private static final String logTag = ChatFragment.class.getSimpleName();

	/**
	 * 临时中转文件管理
	 */
	private IOfflineTransferManager offlineTransferManager;
	/**
	 * Transfer handle for this participant from offlineTransferManager; file sends, receives,
	 * pauses, resumes and refusals for this chat all go through it.
	 */
	IOfflineTransfer offlineTransfer;
	/**
	 * Image and voice handle for this participant; the resend, clear and send methods use it.
	 */
	INonTextChat nonTextChat;
	private INonTextChatManager nonTextChatManager;
	private ISessionManager sessionManager;
	private IRichMessageManager richMessageManager;
	private IPublicAccountManager publicAccountManager;
	private IChatManager chatManager;
	public ChatAdapter adapter;
	private View rootView;
	private int chatType; // chat type
	/**
	 * firstVisiblePos, visibleCount and itemCount are refreshed only when scrolling goes idle, and
	 * are used only for the at-bottom test.
	 */
	int firstVisiblePos; // 已经显示的第一项的position
	int visibleCount; // 可见项
	int itemCount; // 全部项
	String participant; // 聊天对象的jid
	private ICoreService coreService;
	private TextView newMsgDrop;
	TextView otherNewMsg; // 顶部提及提示条，可以点击直接查看提及
	/**
	 * Reset and then set during each onMessageArrived while the adapter's messages are scanned for
	 * the same bid.
	 */
	private AtomicBoolean duplicateFound = new AtomicBoolean(false);
	boolean hasRemind = false; // 有人提及
	/**
	 * Starts true and is set false only by the scroll listener when the last item is out of view.
	 * While it is false, incoming messages are counted on newMsgDrop. onFlagChanged(false) sets it
	 * back to true.
	 */
	boolean atBottom = true; // 滚动条是否在最底部
	/**
	 * setupContent overwrites this with the intent's "message_id" extra, so it is null when that
	 * extra is absent.
	 */
	String messageId = ""; // 跳转到某一条记录

	JeSwipeRefreshLayout swipeRefresh;
	RecyclerView messageList;
	LinearLayoutManager layoutManager;

	/**
	 * 异步任务： 装载聊天记录
	 *
	 */
	ChatLoadTask loadTask;

	private String myJid = "";

	/**
	 * Bound to the looper of the thread that constructs the fragment; showRemindMessage posts its
	 * banner updates through it.
	 */
	Handler handler = new Handler();

	// 从本地数据库新读取出来的消息列表
	private List<BaseMessage> displayedMessages = Collections
			.synchronizedList(new ArrayList<BaseMessage>());

	/**
	 * Bids of incoming messages that arrived while scrolled away from the bottom. Its size is the
	 * number shown on newMsgDrop, and a bid already present is not added again.
	 */
	private List<String> newMessageIds = Collections
			.synchronizedList(new ArrayList<String>());

	/**
	 * Assigned in onAttach; its perform() is called on every touch of the message list.
	 */
	PerformCallback activityCallback = null;
	List<BaseMessage> messages;
	IChat chat = null;

	/**
	 * Each listener holds this fragment. loadData registers them with their services, and
	 * onDestroy removes them.
	 */
	private ChatMessageListener chatMessageListener = new ChatMessageListener(
			this);
	private ChatNonTextListener nonTextMessageListener = new ChatNonTextListener(
			this);
	private ChatOfflineTransferListener  offlineTransferListener = new ChatOfflineTransferListener(
			this);
	private ChatSessionListener  sessionListener = new ChatSessionListener(
			this);
	private ChatRichMessageListener richMessageListener = new ChatRichMessageListener(
			this);
	private ChatRecvListener  publicAccountListener = new ChatRecvListener(
			this);

	/**
	 * On API 18 and above the service binder travels in the arguments through putBinder, which
	 * only exists from that level. Below 18 the service is set directly on the new instance and is
	 * not kept in the arguments. PerfMonitor.start here is paired with PerfMonitor.stop in
	 * onDestroy.
	 */
	public static ChatFragment newInstance(ICoreService coreService,
			int chattype, String jid, String myJid) {
		ChatFragment chatFragment = new ChatFragment();
		Bundle args = new Bundle();
		args.putInt("chat_type", chattype);
		args.putString("participant", jid);
		args.putString("my_jid", myJid);
		PerfMonitor.start();
		if (Build.VERSION.SDK_INT >= 18) {
			args.putBinder("core_service", coreService.asBinder());
		} else {
			chatFragment.setCoreService(coreService);
		}
		chatFragment.setArguments(args);
		return chatFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so setupContent can look up its views inside this layout.
		rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no arguments the fields keep their defaults. Below API 18, coreService comes only
		// from setCoreService.
		if (getArguments() != null) {
			chatType = getArguments().getInt("chat_type");
			participant = getArguments().getString("participant");
			myJid = getArguments().getString("my_jid");
			if (Build.VERSION.SDK_INT >= 18) {
				coreService = ICoreService.Stub.asInterface(getArguments()
						.getBinder("core_service"));
			}
		}

		loadData();
		setupContent();
		initViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void setupContent() {
		// Looks up the list, the new-message counter, the mention banner and the refresh layout in
		// rootView. It then picks the first load from the activity intent.
		messageList = (RecyclerView) findViewIn(rootView, R.id.chat_messages_list);
		newMsgDrop = (TextView) findViewIn(rootView, R.id.new_msg_drop);
		otherNewMsg = (TextView) findViewIn(rootView, R.id.other_new_msg);
		swipeRefresh = (JeSwipeRefreshLayout) findViewIn(rootView, R.id.swipe_refresh);
		swipeRefresh.setSize(1);
		swipeRefresh
				.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		if (getActivity().getIntent() != null) {
			messageId = getActivity().getIntent().getStringExtra("message_id");

			boolean remind = getActivity().getIntent().getBooleanExtra(
					"remind_flag", false);
			int position = 0;
			// A remind launch first loads the newest page, then clears the stored remind-me flag
			// for this participant, then shows the banner for messageId.
			if (remind) {
				hasRemind = BaseMessageHelper.getInstance(getActivity())
						.hasMessage(participant,
								JeApplication.outputTimeout, 0, messageId);
				loadMessages(0);

				// 清除数据库中的提及我标记
				SessionStore.getInstance(getActivity())
						.clearRemindMe(participant);
				showRemindMessage(messageId);
			} else {
				// getPosition locates messageId for this participant; a non-zero result loads a
				// longer page. For example, position 40 asks the helper for 41 messages and
				// scrolls to index 0.
				if (getActivity().getIntent() != null) {
					position = BaseMessageHelper.getInstance(getActivity())
							.getPosition(participant, messageId);
				}

				if (position != 0) {
					loadMessages(position);
				} else {
					loadMessages(0);
				}
			}
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		// A refresh starts a ChatLoadTask only when the list already has items. Any earlier task
		// is cancelled first so two loads do not run together, and each task gets a new cached
		// thread pool.
		swipeRefresh.setOnRefreshListener(new ActionListener() {
			@Override
			public void onAction() {
				if(adapter.getItemCount() > 0){
					if (loadTask != null) {
						loadTask.cancel(true);
					}
					loadTask = new ChatLoadTask(ChatFragment.this);
					loadTask.executeOnExecutor(Executors.newCachedThreadPool());
				}

				// The spinner is stopped after 500 ms whether or not the load has finished.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefresh.setRefreshing(false);
					}
				}, 500);
			}
		});
		messageList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns false so the RecyclerView still handles the touch and scrolls normally.
				if (activityCallback != null) {
					activityCallback.perform();
				}
				return false;
			}
		});
		messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// At rest, the list counts as at the bottom when first visible plus visible count
				// reaches the item count. For example, 10 + 8 >= 18 hides the counter, while 5 + 9
				// = 14 < 20 sets atBottom to false.
				if (newState == RecyclerView.SCROLL_STATE_IDLE) {

					// 当不滚动时
					visibleCount = layoutManager.getChildCount();
					itemCount = layoutManager.getItemCount();
					firstVisiblePos = layoutManager
							.findFirstVisibleItemPosition();
					// 判断滚动到底部
					// 滚动到底部时，隐藏按钮
					if ((firstVisiblePos + visibleCount) >= itemCount) {
						atBottom = true;
						onFlagChanged(false);
					} else
						atBottom = false;
				}
			}
		});
		// Tapping the counter scrolls to the last item and clears the count.
		newMsgDrop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 滑动到底部
				scrollToBottomDelayed();
				onFlagChanged(false);
			}
		});

	}

	@Override
	public void onAttach(Activity act) {
		// Throws ClassCastException before super.onAttach if the activity does not implement
		// PerformCallback.
		if (act instanceof PerformCallback) {
			activityCallback = (PerformCallback) act;
		} else {
			throw new ClassCastException();
		}
		super.onAttach(act);
	}

	/**
	 * Ignored on API 18 and above, where onActivityCreated takes the service from the arguments
	 * binder instead.
	 */
	public void setCoreService(ICoreService coreService) {
		if (Build.VERSION.SDK_INT < 18) {
			this.coreService = coreService;
		}
	}

	@Override
	protected void loadData() {
		super.loadData();
		try {
			chatManager = coreService.getChatManager();
			chat = chatManager.getChat(participant);

			sessionManager = coreService.getSessionManager();
			richMessageManager = coreService.getRichMessageManager();
			publicAccountManager = coreService.getPublicAccountManager();

			nonTextChatManager = coreService.getNonTextChatManager();
			nonTextChat = nonTextChatManager.getChat(participant);

			offlineTransferManager = coreService.getOfflineTransferManager();
			offlineTransfer = offlineTransferManager
					.getTransfer(participant);

			sessionManager.addSessionListener(sessionListener);
			richMessageManager.addRichMessageListener(richMessageListener);
			nonTextChat.addMessageListener(nonTextMessageListener);
			chat.addMessageListener(chatMessageListener);
			offlineTransfer.addListener(offlineTransferListener);
			publicAccountManager.addMessageListener(publicAccountListener);

			handleMessageState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		try {
			sessionManager.chatClosed(participant);
			sessionManager.removeSessionListener(sessionListener);
			richMessageManager.removeRichMessageListener(richMessageListener);
			chat.removeMessageListener(chatMessageListener);
			nonTextChat.removeMessageListener(nonTextMessageListener);
			offlineTransfer
                    .removeListener(offlineTransferListener);
			publicAccountManager.removeMessageListener(publicAccountListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PerfMonitor.stop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	/**
	 * Every call builds a new adapter and LinearLayoutManager, so the scroll listener always reads
	 * the newest layoutManager. pos 0 passes JeApplication.outputTimeout as the helper's second
	 * argument and scrolls to the last item; other values pass pos + 1 and scroll to the top. The
	 * counter is reset at the end. The timings use thread time from
	 * SystemClock.currentThreadTimeMillis.
	 */
	public void loadMessages(int pos) {
		long start = SystemClock.currentThreadTimeMillis();

		// Empties the previous list, which the old adapter also holds, before the new list
		// replaces it.
		displayedMessages.clear();
		if (pos == 0) {
			displayedMessages = BaseMessageHelper.getInstance(getActivity())
					.getMessages(participant, JeApplication.outputTimeout, 0);
		} else {
			displayedMessages = BaseMessageHelper.getInstance(getActivity())
					.getMessages(participant, pos + 1, 0);
		}

		JeLog.d(logTag, "loadMessages step 1 " + displayedMessages.size() + " "
				+ (SystemClock.currentThreadTimeMillis() - start) + "ms");

		adapter = new ChatAdapter(getActivity(), displayedMessages,
				participant, myJid, coreService);
		layoutManager = new LinearLayoutManager(getActivity());
		messageList.setLayoutManager(layoutManager);
		messageList.setHasFixedSize(true);
		messageList.setAdapter(adapter);
		adapter.setListener(this);

		messageList.scrollToPosition(pos == 0 ? adapter.getItemCount() - 1 : 0);

		onFlagChanged(false);
		JeLog.d(logTag, "loadMessages step 2 " + displayedMessages.size() + " "
				+ (SystemClock.currentThreadTimeMillis() - start) + "ms");
	}

	/**
	 * Synchronized so arrivals from different listener threads update the counter and the adapter
	 * one at a time. The type string is set from the runtime class, and all later branching
	 * compares strings.
	 */
	public synchronized void onMessageArrived(BaseMessage message) {
		if (message instanceof TextMessage) {
			message.setType("Text");
		} else if (message instanceof NonTextMessage) {
			message.setType("NonText");
		} else if (message instanceof OfflineFile) {
			message.setType("OfflineFile");
		} else if (message instanceof SystemMessage) {
			message.setType("System");
		} else if (message instanceof NewsMessage) {
			message.setType("News");
		}

		if (displayedMessages != null) {
			duplicateFound.set(false);
            // Bids are matched against the adapter's current messages; a null bid on either side
            // never counts as a match.
            for (BaseMessage msg : adapter.messages) {
                if (msg.getBid() != null && message.getBid() != null && msg.getBid().equals(message.getBid())) {
					duplicateFound.set(true);
                    break;
                }
            }

			// 底部浮出按钮
			if (message.getDirection() == AppConstants.codeOne) {
				onFlagChanged(false);
			}

			// Counts only a first arrival that is not a System message, has direction codeZero,
			// and arrives while the list is scrolled away from the bottom. For example, a new bid
			// "a" raises the count to 1, but a later update for "a" finds it already in the
			// adapter and is not counted.
			if (!duplicateFound.get()
                    && !message.getType().equals("System")
                    && message.getDirection() == AppConstants.codeZero
                    && !atBottom) {
                if (!newMessageIds.contains(message.getBid())) {
                    newMessageIds.add(message.getBid());
                }
				newMsgDrop.setVisibility(View.VISIBLE);
				newMsgDrop.setText(String.valueOf(newMessageIds.size()));
			}

			// Text or system messages flagged remind-me replace the mention banner.
			if ((message instanceof TextMessage || message instanceof SystemMessage)
					&& message.isRemindMe()) {
				showRemindMessage(message.getBid());
			}

			// The adapter records the message before each branch below calls notifyDataSetChanged.
			adapter.refreshMessage(message);


			// Each type refreshes the list. Offline files with status 1, non-text messages with
			// status 5, and all text messages then scroll: those with direction codeZero only
			// while the counter is hidden, and any other direction always. News and System
			// messages always scroll.
			if (message.getType().equals("OfflineFile")) {
				if (((OfflineFile)message).getStatus() == 1) {
					adapter.notifyDataSetChanged();
					
					// 在最底部
					if (((OfflineFile) message).getDirection() == AppConstants.codeZero
							&& newMsgDrop.getVisibility() != View.VISIBLE) {
						scrollToBottomDelayed();
					}
					else if (((OfflineFile) message).getDirection() != AppConstants.codeZero) {
						// 自己发的
						scrollToBottomDelayed();
					}
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (message.getType().equals("NonText")) {
				if (((NonTextMessage) message).getStatus() == 5) {
					adapter.notifyDataSetChanged();
					
					// 在最底部
					if (((NonTextMessage) message).getDirection() == AppConstants.codeZero
							&& newMsgDrop.getVisibility() != View.VISIBLE) {
						scrollToBottomDelayed();
					}
					else if (((NonTextMessage) message).getDirection() != AppConstants.codeZero) {
						// 自己发的
						scrollToBottomDelayed();
					}
				} else {
					adapter.notifyDataSetChanged();
				}
			} else if (message.getType().equals("Text")) {
				adapter.notifyDataSetChanged();

				// 在最底部
				if (((TextMessage) message).getDirection() == AppConstants.codeZero
						&& newMsgDrop.getVisibility() != View.VISIBLE) {
					scrollToBottomDelayed();
				} else if (((TextMessage) message).getDirection() != AppConstants.codeZero) {
					// 自己发的
					scrollToBottomDelayed();
				}
			} else if (message.getType().equals("News") || message.getType().equals("System")) {
				adapter.notifyDataSetChanged();
				scrollToBottomDelayed();
			} else {
				adapter.notifyDataSetChanged();
			}

		}
	}

	// 下载文件监听
	@Override
	public void onStringEvent(String filepath) {
		try {
			offlineTransfer.recvFile(filepath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTransferStart(String filepath) {
		try {
			offlineTransfer.pause(filepath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTransferComplete(String filepath) {
		try {
			offlineTransfer.cancel(filepath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTransferFailed(String filepath) {
		try {
			offlineTransfer.resumeRecvFile(filepath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTransferCancel(String filepath) {
		try {
			offlineTransfer.resumeRecvPauseFile(filepath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTransferPause(String filepath) {
		try {
			nonTextChat.resumeRecvMimeImage(filepath);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStringEventWithCode(final String filepath, final int code) {
		ThreadSupport.get(getActivity()).startRequest("resendFile",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						try {
							if (!participant.contains(
									"jeconference")) {
								offlineTransfer.resumeSendFile(filepath, code);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						return null;
					}
				});
	}

	// 发送文字重试监听
	@Override
	public void onTransferResume(final String filepath) {
		ThreadSupport.get(getActivity()).startRequest("resendFile",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						try {
							if (chat != null)
								chat.sendMessage(filepath);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						return null;
					}
				});
	}

	@Override
	public void onTransferRetry(String filePath) {
		try {
			if (chat != null) {
				chat.delMessageById(filePath, participant);
				onFlagChanged(false);
				loadMessages(0);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener's offline-file callback with a type code: resends the file as that type.
	 */
	@Override
	public void notifyOfflineFileProgress(OfflineFile file, int offlinefiletype) {
		onResendOfflineFile(file, offlinefiletype);
	}

	@Override
	public void onResendOfflineFile(final OfflineFile file, final int offlinefiletype) {
		// 重新发中转文件监听
		ThreadSupport.get(getActivity()).startRequest("resendFile",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						try {
							offlineTransfer.sendFile(file.getFilepath(), offlinefiletype);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						return null;
					}
				});
	}

	@Override
	public void onTransferRemove(String filePath) {
		OfflineFileDao.getInstance(getActivity()).deleteByBid(
				filePath);
		BaseMessageHelper.getInstance(getActivity()).removeMessage(filePath,
				participant);
		onFlagChanged(false);
		loadMessages(0);
		adapter.notifyDataSetChanged();
	}

	// 重新发起
	@Override
	public void notifyNonTextMessage(final NonTextMessage msg, final int type) {

		ThreadSupport.get(getActivity()).startRequest("resendFile",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						try {
							if (type == 1) {
								nonTextChat.sendImageMessage(
										msg.getFilepath(), false);
							} else if (type == 2) {
								nonTextChat.sendVoiceMessage(
										msg.getFilepath(),
										msg.getVoiceLength());
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						return null;
					}
				});
	}

	@Override
	public void onTransferClear(final String filePath) {
		try {
			nonTextChat.delMessageById(filePath, participant);
			onFlagChanged(false);
			loadMessages(0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void notifyParcelable(final Parcelable parcelable, final int type) {
		if (parcelable == null || !(parcelable instanceof BaseMessage)) {
			JeLog.w(logTag, "Forward msg is not basemessage");
		}

		if (type != -1) {
			Intent intent = new Intent(getActivity(), ForwardMemberActivity.class);
			intent.putExtra("forward_type", type);
			intent.putExtra("forward_from", 1);
			intent.putExtra("forward_content", parcelable);
			ActivityNavigator.startActivity(getActivity(), intent);
		}
	}

	@Override
	public void notifyOfflineFile(OfflineFile item) {
		try {
			offlineTransfer.refuseOffineFile(item);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFlagChanged(boolean isVisible) {
		if (!isVisible) {
			newMessageIds.clear();
			atBottom = true;
			newMsgDrop.setVisibility(View.GONE);
		} else {
			newMsgDrop.setVisibility(View.VISIBLE);
		}
	}

	// 顶部显示提及提示
	private void showRemindMessage(final String bid) {
		// The database reads run on the calling thread, and only the view updates are posted to
		// handler. A stored system message with this bid takes priority over text-message sender
		// and body. Each call replaces the banner's click listener; a tap hides the banner and, if
		// getPosition returns non-zero, reloads so the mentioned message is included.
		if (SystemMessageStore.getInstance(getActivity()).exists(bid)) {
			// 如果存在系统消息， 则优先显示
			handler.post(new Runnable() {
				@Override
				public void run() {
					otherNewMsg.setVisibility(View.VISIBLE);

					otherNewMsg.setText(getResources().getString(
							R.string.system_remind)
							+ SystemMessageStore.getInstance(getActivity())
									.getBody(bid));
				}
			});
		} else {
			final String senderName = TextMessageDao
					.getInstance(getActivity()).getSenderName(bid);
			final String body = TextMessageDao.getInstance(getActivity())
					.getBody(bid);

			handler.post(new Runnable() {
				@Override
				public void run() {
					otherNewMsg.setVisibility(View.VISIBLE);
					otherNewMsg.setText(senderName + ": " + body);
				}
			});
		}

		otherNewMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otherNewMsg.setVisibility(View.GONE);
				int position = BaseMessageHelper.getInstance(getActivity())
						.getPosition(participant, bid);
				if (position != 0) {
					loadMessages(position);
				}
			}
		});
	}

	// 发送消息入口1
	public void sendText(final String txt, final String cc) {
		// Sends txt through chat off the UI thread; only txt is sent.
		ThreadSupport.get(getActivity()).startRequest("sendTextMessage",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						try {
							chat.sendMessage(txt);
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						return null;
					}
				});
	}

	// 发送消息入口2
	public void sendImage(String path, boolean isOriginal) {
		if (nonTextChat != null && !TextUtils.isEmpty(path)) {
			try {
				nonTextChat.sendImageMessage(path, isOriginal);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	// 发送语音消息
	public void sendVoice(final String path, final long duration) {
		// The null and empty-path checks run inside the background task, not before it is queued.
		ThreadSupport.get(getActivity()).startRequest("sendVoiceMessage",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						if (nonTextChat != null && !TextUtils.isEmpty(path)) {
							try {
								nonTextChat.sendVoiceMessage(path, duration);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}

						return null;
					}
				});
	}

	// 发送文件
	public void sendFile(final String path) {
		// 开启线程
		ThreadSupport.get(getActivity()).startRequest("sendFileMessage",
				new ResultProvider<Object>() {
					@Override
					public Object load() {
						try {
							if (participant != null
									&& participant
											.contains("jeconference")) {
								// 群聊文件
								offlineTransfer.sendFile(path, 2);
							} else if (participant != null
                                    && participant.contains("@jepublic")) {
								offlineTransfer.sendFile(path, 3);
							} else {
								offlineTransfer.sendFile(path, 1);
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}

						return null;
					}
				});
	}

	/**
	 * Called at the end of loadData; asks the rich-message manager to handle message state for
	 * this participant.
	 */
	void handleMessageState() {
		try {
			coreService.getRichMessageManager().handleMessageStateById(participant);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The runnable reads the item count when it runs 100 ms later, so items added by a preceding
	 * notifyDataSetChanged are included. An empty adapter jumps to position 0 instead.
	 */
	public void scrollToBottomDelayed() {
		if (messageList != null
				&& adapter.getItemCount() > 0) {
			messageList.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageList.smoothScrollToPosition(messageList
							.getAdapter().getItemCount() - 1);
				}
			}, 100);
		} else if (messageList != null ) {
			messageList.scrollToPosition(0);
		}
	}

	/**
	 * Immediate form of scrollToBottomDelayed, reading the item count at call time.
	 */
	public void scrollToBottom() {
		if (messageList != null
				&& adapter.getItemCount() > 0) {
			messageList.smoothScrollToPosition(messageList
					.getAdapter().getItemCount() - 1);
		} else if (messageList != null ) {
			messageList.scrollToPosition(0);
		}
	}
}
