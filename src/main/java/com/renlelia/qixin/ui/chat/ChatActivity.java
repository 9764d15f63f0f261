/*
 * Runs the chat screen for one conversation. It binds the core service, then fetches the service's
 * managers and registers listeners according to the chat type. It builds the custom action bar and
 * an input bar made of text, smiley picker, plus menu and voice recorder, and hands text, voice,
 * images and files to the ChatFragment. A control press records its intent in inputState, and the
 * keyboard frame listener applies that pending state after the next keyboard layout change and
 * then clears it. Drafts are saved per jid on pause and restored on restart, and listeners, the
 * receiver, the audio mode and the binding are released in onDestroy. The base-class hooks depend
 * on each other: initData needs the views made in setupContent, and initViews reads the jid set by
 * loadData.
 */
package com.renlelia.qixin.ui.chat;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.filemanage.FileManageActivity;
import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.imageedit.CameraPhotoActivity;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.multiImageSelect.activity.MultiImageSelectorActivity;
import com.renlelia.qixin.providers.ChatRoomProvider;
import com.renlelia.qixin.providers.SessionStore;
import com.renlelia.qixin.providers.TenementMemberDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.record.AudioRecorder;
import com.renlelia.qixin.record.RecordButton;
import com.renlelia.qixin.record.RecordListener;
import com.renlelia.qixin.service.ChatRoom;
import com.renlelia.qixin.service.ConferenceManager;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.service.aidl.IChatRoomManager;
import com.renlelia.qixin.service.aidl.IContact;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IFriendManager;
import com.renlelia.qixin.service.aidl.INewOrgManager;
import com.renlelia.qixin.service.aidl.IPublicAccountManager;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.threadsupport.Future;
import com.renlelia.qixin.threadsupport.FutureListener;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.ui.FileManagementActivity;
import com.renlelia.qixin.ui.InCallActivity;
import com.renlelia.qixin.ui.ProximityCallback;
import com.renlelia.qixin.ui.ProximityWakeLockController;
import com.renlelia.qixin.ui.dialog.ContextMenuDialog;
import com.renlelia.qixin.ui.dialog.ContextMenuListener;
import com.renlelia.qixin.ui.fragment.ChatFragment;
import com.renlelia.qixin.ui.fragment.PerformCallback;
import com.renlelia.qixin.ui.widget.CallMenuPopup;
import com.renlelia.qixin.ui.widget.CustomRippleView;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.ui.widget.JeChatBarButtonLayout;
import com.renlelia.qixin.ui.widget.PanelStateListener;
import com.renlelia.qixin.ui.widget.SmileyPicker;
import com.renlelia.qixin.ui.widget.keyboard.FitKeyBoardFrameLayout;
import com.renlelia.qixin.ui.widget.keyboard.KeyBoardLayoutListener;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.FileUtils;
import com.renlelia.qixin.utils.KeyBoardListenerAdapter;
import com.renlelia.qixin.utils.KeyBoardUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.qixin.utils.ResidentNotification;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.qixin.utils.VersionUtils;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ChatActivity extends JeActivity implements ProximityCallback, PerformCallback, PanelStateListener, MessageCallback {

    /**
     * Explicit component intent for the core service; built once in the static block and used by
     * bindService in onCreate.
     */
    private static final Intent serviceIntent;

    static{
        serviceIntent = new Intent();
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }

    static final String TAG = ChatActivity.class.getSimpleName();
    /** An app's news shown in the in-app web view (AppAgentDao.getShowMode). */
    static final int NEWS_SHOWMODE_WEB = com.renlelia.qixin.service.AppAgent.SHOWMODE_INNER;
    SmileyPicker smileyPicker;
    RecordButton recordButton;
    ChatFragment chatFragment;
    Button sendButton;
    ImageButton smileyButton;
    ImageButton plusButton;
    ImageButton voiceButton;
    TextView chatNameView;
    TextView chatStatusView;
    TextView operatingTextView;
    EditText messageInput;
    LinearLayout plusMenuLayout;
    Dialog dialog;
    /**
     * Filled only for chat type 2 in loadData; onOpened and onReset read it only for that type.
     */
    ChatRoom chatRoom;
    /**
     * Created in onOpened each time a conference is allowed; the previous task reference is simply
     * replaced.
     */
    LoadConfMembersTask createConfTask;
    /**
     * String resource ids shown in the camera dialog; onItemSelected compares the chosen id
     * against these same two ids, so their order affects only the display order.
     */
    private int[] contextMenuItems = new int[] { R.string.get_the_last_photo, R.string.take_photo };
    /**
     * Read from PreferenceStore in loadData; it is passed to CallMenuPopup and decides which
     * branch of the "gsm_call" path in callContact runs.
     */
    private boolean gsmMode = false;
    /**
     * True between onNear and onFar. While it is true, the screen-off receiver and onStop leave
     * voice playback running.
     */
    boolean speakerMode = false;
    private AudioManager audioManager = null;
    /**
     * The listener objects are created once per activity, so the instance added in loadData is the
     * same one onDestroy later removes.
     */
    private ChatActivityRoomListener chatRoomListener = new ChatActivityRoomListener(this);
    private ChatAddFriendListener addFriendListener = new ChatAddFriendListener(this);
    private ChatActivityDeleteFriendsListener deleteFriendListener = new ChatActivityDeleteFriendsListener(this);
    private ChatActivityOrgListener newOrgListener = new ChatActivityOrgListener(this);
    private ChatActivityPresenceListener presenceListener = new ChatActivityPresenceListener(this);
    ActivityHandler messageHelper = new ActivityHandler(this);
    /**
     * The same connection instance must reach both bindService in onCreate and unbindService in
     * onDestroy.
     */
    private final ServiceConnection coreServiceConnection = new ChatActivityServiceConnection(this);

    /**
     * Static, so every instance of this activity shares it. loadData, the record listener,
     * onOpened and callContact dereference it without a null check, so it must be set before they
     * run.
     */
    static ICoreService coreService;

    /**
     * Holds the result of bindService; onDestroy unbinds only when it is true and then clears it,
     * so a repeated unbind is skipped.
     */
    private boolean isBound = false;
    /**
     * Pending input state. Clicks and input touches set it, and onKeyboardStateChanged applies it
     * and puts it back to NONE. The viewId it carries lives on the shared enum constant, not on
     * this field.
     */
    State inputState = State.NONE;
    /**
     * Registered for SCREEN_OFF in initData. When the screen turns off it stops voice playback,
     * unless speakerMode is true.
     */
    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (chatFragment != null && !speakerMode) {
                chatFragment.adapter.stopVoice();
            }
        }
    };

    /**
     * The xmpp connection
     */
    private IXmppConnection xmppConnection;

    /**
     * ChatRoomManager
     */
    IChatRoomManager chatRoomManager;
    /**
     * Managers are filled in loadData. onDestroy null-checks each of them before removing
     * listeners, so teardown still works if loadData never set them.
     */
    private IPublicAccountManager publicAccountManager;
    private INewOrgManager newOrgManager;
    IContactManager contactManager;
    private IVcardManager vcardManager;
    IFriendManager friendManager;

    /**
     * The chat type
     */
    int chatType;

    /**
     * The presence state
     */
    int presenceState;

    /**
     * The jid
     */
    String jid;

    /**
     * The participantName
     */
    private String participantName;

    /**
     * The my jid
     */
    String myJid;

    /**
     * The public account
     */
    private PublicAccount publicAccount;

    /**
     * The camera photo file
     */
    File photoFile;

    /**
     * The actionbar view
     */
    private View actionBarView;

    /**
     * The back button
     */
    private CustomRippleView backButton;

    /**
     * The message input layout
     */
    private LinearLayout messageTextLayout;

    /**
     * The audio record layout
     */
    private RelativeLayout audioLayout;

    /**
     * The file layout
     */
    private LinearLayout fileLayout;

    /**
     * The chat bar button layout
     */
    private JeChatBarButtonLayout chatBarButtonLayout;

    /**
     * The bottomMenuLayout
     */
    private RelativeLayout bottomMenuLayout;

    /**
     * The containerLayout
     */
    private RelativeLayout containerLayout;

    /**
     * Switches the input bar from voice recording back to text entry, handled in onClick.
     */
    private ImageButton keyboardButton;

    private InputMethodManager inputMethodManager;

    /**
     * Audio mode captured in onCreate before onNear or onFar can change it; onDestroy restores it.
     */
    private int originalAudioMode;

    /**
     * The phone button
     */
    private ImageButton phoneButton;

    /**
     * The send images button
     */
    private ImageButton photoButton;

    /**
     * The file button
     */
    private ImageButton fileButton;

    /**
     * The take photo button
     */
    private ImageButton cameraButton;

    /**
     * The CallMenuPopup
     */
    private CallMenuPopup chatPopupMenu;

    /**
     * ProximityWakeLockController
     */
    private ProximityWakeLockController panelHelper;

    /**
     * Sets the layout, captures the audio mode and proximity controller, and starts the service
     * binding. SOFT_INPUT_ADJUST_RESIZE makes the window shrink when the keyboard opens instead of
     * panning, and STATE_HIDDEN keeps the keyboard closed on entry.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A missing "chat_type" extra falls back to 1, the same default onNewIntent uses when
        // restarting the screen.
        chatType = getIntent().getIntExtra("chat_type", 1);
        participantName = getIntent().getStringExtra("participant_name");
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // This must be read before any proximity callback calls setMode, otherwise onDestroy would
        // restore a mode this screen set itself.
        originalAudioMode = audioManager.getMode();
        panelHelper = new ProximityWakeLockController(this);
        panelHelper.setCallback(this);
        // Hardware volume keys adjust STREAM_MUSIC while this activity is in front, rather than
        // the default stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // BIND_ADJUST_WITH_ACTIVITY ties the service's importance to this activity's visibility.
        isBound = bindService(serviceIntent, coreServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);

        Log.d(TAG, "onCreate: ");
    }

    /**
     * Reads the chat jid from the intent's data URI, then pulls everything else from coreService,
     * so the service must already be connected. All remote calls share one try block: a
     * RemoteException skips every later step and leaves later managers and listeners unset, which
     * onDestroy's null checks tolerate.
     */
    @Override
    protected void loadData() {
        try{
            jid = Contact.getJidFromUri(getIntent().getData());
            myJid = coreService.getXmppConnection().getBareXmppUser();
            gsmMode = PreferenceStore.isVoiceGatewayEnabled(this);
            // Tells the session manager that this jid's chat is open.
            coreService.getSessionManager().chatOpened(jid);
            xmppConnection = coreService.getXmppConnection();
            chatRoomManager = coreService.getChatRoomManager();
            publicAccountManager = coreService.getPublicAccountManager();
            newOrgManager = coreService.getNewOrgManager();
            contactManager = coreService.getContactManager();
            friendManager = coreService.getFriendManager();
            vcardManager = coreService.getVcardManager();
            // The org listener is added for every chat type; the other listeners depend on
            // chatType, and onDestroy removes them under the same conditions.
            newOrgManager.addNewOrgListener(newOrgListener);
            JeLog.d(TAG, "initOnService called " + jid + " MyJid " + myJid + " ChatType " + chatType);
            // For chat type 1 this adds the friend add/delete and presence listeners, refreshes
            // the cached contact, and starts a vcard load.
            if(chatType == 1){
                friendManager.addAddFriendsListener(addFriendListener);
                friendManager.addDeleteFriendsListener(deleteFriendListener);
                contactManager.addPresenceListener(presenceListener);
                // The contact lookup runs on a ThreadSupport worker, off the UI thread. A null
                // contact leaves VcardStore untouched, and a RemoteException is only logged.
                ThreadSupport.get(this).execute(new Runnable(){
                    public void run() {
                        try{
                            Contact contact = coreService.getContactManager().getContactFromDb(ChatActivity.this.jid);
                            if (contact != null) {
                                VcardStore.getInstance(ChatActivity.this).updateContact(contact);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Each call builds a new cached thread pool just to run this one task.
                new ChatVcardTask(this, coreService).executeOnExecutor(Executors.newCachedThreadPool());
            }
            else if(chatType == 2){
                chatRoom = chatRoomManager.getChatRoom(jid);
                chatRoomManager.addChatRoomListener(chatRoomListener);
            }
            else if(chatType == 4){
                // publicAccount may stay null here; updateViewsForChatType treats null as a
                // non-interactive account and hides the container.
                publicAccount = publicAccountManager.getPublicAccount(jid);
            }
            else if(chatType == 1024){
                new ChatVcardTask(this, coreService).executeOnExecutor(Executors.newCachedThreadPool());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the input views, restores the draft, sizes the panels and installs the two keyboard
     * listeners. It reads jid for the draft lookup, so loadData must have run first.
     */
    @Override
    protected void initViews() {
        keyBoardFrame = (FitKeyBoardFrameLayout)findView(R.id.fkb_fl);
        containerLayout = (RelativeLayout)findView(R.id.container);
        operatingTextView = (TextView)findView(R.id.operating_text);
        bottomMenuLayout = (RelativeLayout)findView(R.id.bottom_menu_layout);
        fileLayout = (LinearLayout)findView(R.id.file_layout);
        plusButton = (ImageButton)findView(R.id.chat_plus_btn);
        // Level 0 is the idle level of the plus drawable; resetButtonLevels, onKeyDown and perform
        // also return the buttons to 0.
        plusButton.getDrawable().setLevel(0);
        smileyButton = (ImageButton)findView(R.id.chat_smiley_btn);
        messageInput = (EditText)findView(R.id.chat_message_input);
        voiceButton = (ImageButton)findView(R.id.chat_voice_btn);
        keyboardButton = (ImageButton)findView(R.id.chat_keyboard_btn);
        plusMenuLayout = (LinearLayout)findView(R.id.message_plus_layout_bar);
        phoneButton = (ImageButton)findView(R.id.plus_phone);
        fileButton = (ImageButton)findView(R.id.plus_file);
        photoButton = (ImageButton)findView(R.id.plus_photo);
        cameraButton = (ImageButton)findView(R.id.plus_camera);
        smileyPicker = (SmileyPicker)findView(R.id.smiley_picker);
        // Binds the picker to messageInput, so chosen smileys are inserted into that field.
        smileyPicker.bindEditText(this, messageInput);

        messageTextLayout = (LinearLayout)findView(R.id.message_text_layout);
        audioLayout = (RelativeLayout)findView(R.id.message_audio_layout);
        recordButton = (RecordButton)findView(R.id.btn_record);
        // Each activity gives its record button a new AudioRecorder.
        recordButton.setAudioRecord(new AudioRecorder());

        // Chat type 1024 never shows the file row.
        fileLayout.setVisibility(chatType == 1024 ? View.GONE : View.VISIBLE);

        // The draft comes from the intent's "message_content" when "call_message" is true, which
        // is what onNewIntent puts on its restarted screen. Otherwise it comes from the draft
        // stored for this jid.
        String draft = null;
        boolean isFromImAlert = getIntent().getBooleanExtra("call_message", false);
        if(isFromImAlert){
            draft = getIntent().getStringExtra("message_content");
        }
        else{
            draft = PreferenceStore.getDraftText(this, jid);
        }
        messageInput.setText(draft);
        // Puts the cursor after the restored text instead of at position 0.
        messageInput.setSelection(messageInput.getText().length());
        sendButton = (Button)findView(R.id.chat_sendmessage_btn);
        // Exactly one of send and voice is visible: send when the field has text, voice when it is
        // empty. The TextWatcher and onRestart keep the same rule.
        sendButton.setVisibility(TextUtils.isEmpty(messageInput.getText().toString()) ? View.GONE : View.VISIBLE);
        voiceButton.setVisibility(TextUtils.isEmpty(messageInput.getText().toString()) ? View.VISIBLE : View.GONE);

        // Both panels take the keyboard's height, with a floor from the minimum height, so
        // switching between keyboard and panel keeps the input bar at the same place.
        resizeViewSizeTokeyBoardSize(plusMenuLayout);
        resizeViewSizeTokeyBoardSize(smileyPicker);
        setupKeyBoardListener();
        setupKeyBoardFrameListener();
    }

    /**
     * Applies the pending state once and then resets it to NONE. Example: plus is pressed while
     * the keyboard is up, so the state is PANEL with the plus id and the keyboard is hidden. The
     * resulting layout change calls this method, applyPanelState sees no keyboard, and the plus
     * menu becomes visible.
     */
    final void onKeyboardStateChanged(int keyBoardHeight, int layoutHeight, int oldLayoutHeight) {
        if (inputState != null) {
            switch (inputState) {
                case NONE:
                    resetButtonLevels(inputState);
                    break;

                case KEYBOARD:
                    applyKeyboardState(inputState);
                    break;

                case PANEL:
                    applyPanelState(inputState);
            }

            inputState = State.NONE;
        }
    }

    /**
     * For plus or smiley, the panel is hidden if the keyboard is visible after the layout change
     * and shown otherwise. The keyboard-button case hides both panels only when the keyboard is
     * up.
     */
    private void applyPanelState(final State inputState) {
        switch (inputState.viewId) {
            case R.id.chat_keyboard_btn:
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    plusMenuLayout.setVisibility(View.GONE);
                    smileyPicker.setVisibility(View.GONE);
                }

                break;

            case R.id.chat_plus_btn:
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    plusMenuLayout.setVisibility(View.GONE);
                } else {
                    plusMenuLayout.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.chat_smiley_btn:
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    smileyPicker.setVisibility(View.GONE);
                } else {
                    smileyPicker.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Acts only on the keyboard-button id; any other viewId leaves the panels as they are.
     */
    private void applyKeyboardState(final State inputState) {
        switch (inputState.viewId) {
            case R.id.chat_keyboard_btn:
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    plusMenuLayout.setVisibility(View.GONE);
                    smileyPicker.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * The argument is ignored; both bar buttons are put back to drawable level 0.
     */
    private void resetButtonLevels(final State inputState){
        plusButton.getDrawable().setLevel(0);
        smileyButton.getDrawable().setLevel(0);
    }

    /**
     * The height is the larger of the saved keyboard height and a minimum. Example: keyboard 0 and
     * minimum 600 gives 600, while keyboard 800 and minimum 600 gives 800. Before Jelly Bean the
     * minimum comes from a dimension resource, because View.getMinimumHeight exists only from API
     * 16.
     */
    public void resizeViewSizeTokeyBoardSize(View view) {
        if (view != null) {
            int minHeight;
            int keyBoardHeight = KeyBoardUtils.getKeyBoardHeight(this);
            if (VersionUtils.hasJellyBean()) {
                minHeight = view.getMinimumHeight();
            } else {
                minHeight = getResources().getDimensionPixelOffset(R.dimen.chat_panel_min_height);
            }

            int height = Math.max(keyBoardHeight, minHeight);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }

    }

    /**
     * Kept in a field so removeKeyBoardListener can pass the same instance it registered.
     */
    private KeyBoardListenerAdapter keyBoardListener;

    /**
     * The null check makes repeated calls register only one listener. Each time the keyboard
     * shows, its measured height is persisted in PreferenceStore.
     */
    private void setupKeyBoardListener() {
        if (keyBoardListener == null) {
            keyBoardListener = new KeyBoardListenerAdapter() {
                public void onKeyBoardShown(final int keyBoardHeight) {
                    PreferenceStore.saveSoftKeyboardHeight(ChatActivity.this, keyBoardHeight);
                }
            };
            KeyBoardUtils.addKeyBoardListener(this, keyBoardListener);
        }
    }

    /**
     * Unregisters but leaves the field set, so calling setupKeyBoardListener again afterwards
     * would not register anew.
     */
    private void removeKeyBoardListener() {
        if (keyBoardListener != null) {
            KeyBoardUtils.removeKeyBoardListener(this, keyBoardListener);
        }

    }

    private KeyBoardLayoutListener keyBoardFrameListener;
    private FitKeyBoardFrameLayout keyBoardFrame;

    /**
     * keyBoardFrame must be found before this runs; initViews does that first and calls this
     * method last.
     */
    private void setupKeyBoardFrameListener() {
        if (keyBoardFrameListener == null) {
            keyBoardFrameListener = new KeyBoardLayoutListener() {

                // Any keyboard layout change resets both button drawable levels to 0, then applies
                // and clears the pending state.
                public void onKeyBoardShown(int keyBoardHeight, Rect visibleFrame, int screenHeight, boolean shown) {
                    if (inputState != null) {
                        resetButtonLevels(inputState);
                        onKeyboardStateChanged(keyBoardHeight, visibleFrame.height(), visibleFrame.height());
                    }

                }
            };
            // This listener is what drives onKeyboardStateChanged; without it a pending inputState
            // would never be applied.
            keyBoardFrame.addKeyBoardLayoutListener(keyBoardFrameListener);
        }
    }

    private void removeKeyBoardFrameListener() {
        if (keyBoardFrameListener != null) {
            keyBoardFrame.removeKeyBoardLayoutListener(keyBoardFrameListener);
        }

    }

    /**
     * Set up listeners
     */
    @Override
    protected void initData() {
        // The receiver registered here is unregistered in onDestroy. backButton and
        // chatBarButtonLayout come from setupContent, so that hook must run before this one.
        registerScreenOffReceiver();
        backButton.setOnClickListener(this);
        chatBarButtonLayout.setChatBarButtonListener(this);
        plusButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        phoneButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        fileButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        smileyButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        operatingTextView.setOnClickListener(this);
        // Keeps the send/voice rule on every edit. Only a zero-length field counts as empty, so a
        // single space already shows the send button.
        messageInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {

            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }
            }
        });
        // A touch marks the keyboard as the pending state. Returning false lets the EditText still
        // handle the touch for focus and cursor placement.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputState = State.KEYBOARD;
                return false;
            }
        });
        // onRecordStart only shows the conf_running_tips toast while the SIP phone manager reports
        // a call, and otherwise returns without action. The finished callback sends the voice
        // through the fragment.
        recordButton.setRecordListener(new RecordListener(){
            public void onRecordStart() {
                try{
                    if (coreService.getSipPhoneManager().isCalling()) {
                        CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.conf_running_tips),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(ConferenceManager.isBackFromConf){
                        return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            public void onRecordEnd() {
            }

            public void onRecordFinished(String path, long duration){
                // Sending is skipped when no file exists at the returned path.
                if (new File(path).exists()) {
                    chatFragment.sendVoice(path, duration);
                }
            }
        });
    }

    /**
     * Waits for the next global layout of the message list, which comes after a panel or keyboard
     * change resizes it, then scrolls once. The listener removes itself first so it runs only one
     * time. It does nothing while the fragment is missing or hidden.
     */
    final void scrollMessagesToBottom() {
        if (chatFragment != null && chatFragment.isVisible()) {
            final ViewGroup messageList = (ViewGroup)chatFragment.getView().findViewById(R.id.chat_messages_list);
            messageList.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    messageList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    chatFragment.scrollToBottom();
                }
            });
        }

    }

    /**
     * Uses the fragment's delayed scroll, while pauseChatFragment scrolls right away; both do
     * nothing unless the fragment is visible.
     */
    final void resumeChatFragment() {
        if (chatFragment != null && chatFragment.isVisible()) {
            chatFragment.scrollToBottomDelayed();
        }

    }

    final void pauseChatFragment() {
        if (chatFragment != null && chatFragment.isVisible()) {
            chatFragment.scrollToBottom();
        }

    }

    /**
     * Initialize the ActionBar
     */
    @Override
    protected void setupContent() {
        // Inflates the custom action bar and takes its views. The name comes from the
        // "participant_name" extra read in onCreate.
        actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_chat, null);
        chatBarButtonLayout = (JeChatBarButtonLayout)findViewIn(actionBarView, R.id.tab_btn_layout);
        backButton = (CustomRippleView)findViewIn(actionBarView, R.id.tab_back);
        chatNameView = (TextView)findViewIn(actionBarView, R.id.chat_name);
        chatStatusView = (TextView)findViewIn(actionBarView, R.id.chat_status);
        chatNameView.setText(participantName);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // setDisplayOptions(int) replaces every display flag, so after the three setters above
        // only DISPLAY_SHOW_CUSTOM remains set.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        enforceCustomViewMatchActionbar(actionBarView);
        Log.d(TAG, "initActionBar ");
    }

    /**
     * Chooses bottom bar, operating text, status line and bar buttons from chatType. The branches
     * are exclusive, and a type not listed leaves every view as the layout defined it.
     */
    final void updateViewsForChatType(){
        JeLog.i(TAG, "mChatType: " + chatType);
        if (chatType == 8 || chatType == 32) {
            bottomMenuLayout.setVisibility(View.GONE);
            operatingTextView.setVisibility(View.GONE);
            String name = getIntent() != null ? getIntent().getStringExtra("app_sender_name") : "";
            String showCorpFlag = ConfigUtils.getConfigValue(this, "app.agent.corpFlag.show");
            // A missing or empty config value counts as true. Otherwise Boolean.valueOf applies,
            // so "TRUE" gives true and "yes" gives false.
            boolean isShowCorpFlag = !TextUtils.isEmpty(showCorpFlag) ? Boolean.valueOf(showCorpFlag) : true;
            if(isShowCorpFlag && !TextUtils.isEmpty(name)){
                chatStatusView.setVisibility(View.VISIBLE);
                chatStatusView.setText(name);
            }
            else{
                chatStatusView.setVisibility(View.GONE);
            }

            chatBarButtonLayout.updateButtons(chatType);
        }

        else if (chatType == 1) {
            // Own jid or a companion/friend gets the full input bar, the presence text and buttons
            // for type 1. Anyone else gets no input bar, the operating text (add friend) unless
            // version_type is "yyy", and the button set for 128.
            if (jid.equals(myJid) || isCompanionOrFriend(jid)) {
                bottomMenuLayout.setVisibility(View.VISIBLE);
                operatingTextView.setVisibility(View.GONE);
                chatStatusView.setVisibility(View.VISIBLE);
                chatStatusView.setText(ChatHelper.getPresenceStatusText(this, presenceState));
                chatBarButtonLayout.updateButtons(1);
            } else {
                bottomMenuLayout.setVisibility(View.GONE);
                // The string resource version_type compared ignoring case; a match hides the
                // operating text.
                if(getResources().getString(R.string.version_type).equalsIgnoreCase("yyy")) {
                    operatingTextView.setVisibility(View.GONE);
                } else {
                    operatingTextView.setVisibility(View.VISIBLE);
                    operatingTextView.setTextColor(getResources().getColor(R.color.sub_title_color));
                    LogWrapper.reportDeveloperTrace("Show AddFriend Btn. Attention: Just for debug !!!");
                }
                chatStatusView.setVisibility(View.GONE);
                chatBarButtonLayout.updateButtons(128);
            }
        } else if (chatType == 4) {
            // A jid containing this fixed address skips the admin check. Its container shows only
            // for a non-null interactive account: null or non-interactive gives GONE.
            if(jid.contains("customerservice@jepublic")) {
                operatingTextView.setVisibility(View.GONE);
                chatStatusView.setVisibility(View.GONE);
                containerLayout.setVisibility(publicAccount == null ? View.GONE : (publicAccount.isInteractive() ? View.VISIBLE : View.GONE));
                chatBarButtonLayout.updateButtons(256);
            } else {
                // 公共号
                if (publicAccount != null && publicAccount.getAdminJids().contains(myJid)) {
                    operatingTextView.setVisibility(View.VISIBLE);
                    bottomMenuLayout.setVisibility(View.GONE);
                    operatingTextView.setText(R.string.send_boardcast);
                    operatingTextView.setTextColor(getResources().getColor(R.color.link_text_color));
                    chatStatusView.setVisibility(View.GONE);
                    chatBarButtonLayout.updateButtons(512);
                } else {
                    containerLayout.setVisibility(publicAccount == null ? View.GONE : (publicAccount.isInteractive() ? View.VISIBLE : View.GONE));
                    operatingTextView.setVisibility(View.GONE);
                    chatStatusView.setVisibility(View.GONE);
                    chatBarButtonLayout.updateButtons(4);
                }
            }
        }
        else if (chatType == 16) {
            // Chat type 16 hides the whole container, not just the input bar.
            containerLayout.setVisibility(View.GONE);
            chatStatusView.setVisibility(View.GONE);
            chatBarButtonLayout.updateButtons(chatType);
        }
        else if (chatType == 2) {
            bottomMenuLayout.setVisibility(View.VISIBLE);
            operatingTextView.setVisibility(View.GONE);
            chatStatusView.setVisibility(View.GONE);
            chatBarButtonLayout.updateButtons(chatType);
        }

        else if (chatType == 1024) {
            // Chat type 1024 shows the name and a fixed status text from resources.
            operatingTextView.setVisibility(View.GONE);
            chatNameView.setVisibility(View.VISIBLE);
            chatStatusView.setVisibility(View.VISIBLE);
            chatStatusView.setText(getResources().getText(R.string.message_from_weixin));
            chatBarButtonLayout.updateButtons(1024);
        }

        else if (chatType == 64){
            bottomMenuLayout.setVisibility(View.GONE);
            operatingTextView.setVisibility(View.GONE);
            chatStatusView.setVisibility(View.GONE);
            chatBarButtonLayout.updateButtons(64);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume ");
    }

    /**
     * Only RESULT_OK results are handled. Request 1 is the file picker, 2 the multi-image
     * selector, and 3 the camera, whose photo is passed to the editor as request 4. Request 4
     * finally sends the edited image.
     */
    @Override
    public void onActivityResult(final int reqcode, final int rescode, final Intent contentIntent) {
        super.onActivityResult(reqcode, rescode, contentIntent);
        JeLog.d(TAG, "onActivityResult, requestCode: " + reqcode + " resultCode: " + rescode);
        if (rescode == RESULT_OK) {
            switch (reqcode) {
                case 1: {
                    if (contentIntent != null && chatFragment != null) {
                        // The send runs on a ThreadSupport worker; the path is the picker's
                        // "File_Path" extra.
                        ThreadSupport.get(this).execute(new Runnable() {
                            public void run() {
                                chatFragment.sendFile(contentIntent.getStringExtra("File_Path"));
                            }
                        });
                    }
                    break;
                }
                case 2: {
                    if(contentIntent != null){
                        ThreadSupport.get(this).execute(new Runnable() {
                            public void run() {
                                // Each selected path is sent in order with false as the original
                                // flag, the same default case 4 uses for "is_original".
                                ArrayList<String> images = contentIntent
                                        .getExtras().getStringArrayList(
                                                MultiImageSelectorActivity.EXTRA_RESULT);
                                for (String image : images) {
                                    chatFragment.sendImage(image, false);
                                }
                            }
                        });
                    }
                    break;
                }
                case 3:{
                    if(contentIntent != null){
                        // If the camera returned a data URI, the editor opens that URI. Otherwise
                        // the code falls back to photoFile, the file passed as output in
                        // openCamera.
                        Uri uri = contentIntent.getData();
                        if(uri != null){
                            Intent cameraEditIntent = new Intent(ChatActivity.this,
                                    CameraPhotoActivity.class);
                            cameraEditIntent.putExtra("image_source", uri.toString());
                            cameraEditIntent.putExtra("camera_photo", true);
                            startActivityForResult(cameraEditIntent, 4);
                        } else if (this.photoFile != null && !TextUtils.isEmpty(this.photoFile.getAbsolutePath())) {
                            // A positive EXIF rotation makes a rotated copy under a new file name,
                            // and the editor gets that copy. Example: a photo tagged 90 is saved
                            // upright to the new file, while a rotation of 0 passes the original
                            // path unchanged.
                            int rotationAngle = BitmapUtil.getPhotoOrientationRotate(this.photoFile.getAbsolutePath());
                            if (rotationAngle > 0) {
                                String rotatedImagePath = BitmapUtil.rotateAndSaveImage(this.photoFile.getAbsolutePath(), BitmapUtil.generatePhotoFileName(), rotationAngle);
                                Intent cameraEditIntent = new Intent(ChatActivity.this, CameraPhotoActivity.class);
                                cameraEditIntent.putExtra("image_source", rotatedImagePath);
                                cameraEditIntent.putExtra("camera_photo", true);
                                startActivityForResult(cameraEditIntent, 4);
                            } else {
                                Intent cameraEditIntent = new Intent(ChatActivity.this, CameraPhotoActivity.class);
                                cameraEditIntent.putExtra("image_source", this.photoFile.getAbsolutePath());
                                cameraEditIntent.putExtra("camera_photo", true);
                                startActivityForResult(cameraEditIntent, 4);
                            }
                        }
                    } else if (this.photoFile != null && !TextUtils.isEmpty(this.photoFile.getAbsolutePath())) {
                        int rotationAngle = BitmapUtil.getPhotoOrientationRotate(this.photoFile.getAbsolutePath());
                        if (rotationAngle > 0) {
                            String rotatedImagePath = BitmapUtil.rotateAndSaveImage(this.photoFile.getAbsolutePath(), BitmapUtil.generatePhotoFileName(), rotationAngle);
                            Intent cameraEditIntent = new Intent(ChatActivity.this, CameraPhotoActivity.class);
                            cameraEditIntent.putExtra("image_source", rotatedImagePath);
                            cameraEditIntent.putExtra("camera_photo", true);
                            startActivityForResult(cameraEditIntent, 4);
                        } else {
                            Intent cameraEditIntent = new Intent(ChatActivity.this, CameraPhotoActivity.class);
                            cameraEditIntent.putExtra("camera_photo", true);
                            cameraEditIntent.putExtra("image_source", this.photoFile.getAbsolutePath());
                            startActivityForResult(cameraEditIntent, 4);
                        }
                    }
                    break;
                }
                case 4:{
                    if(contentIntent != null && chatFragment != null){
                        // "image_ret" holds the edited image path; "is_original" defaults to false
                        // when the editor omits it.
                        final String result = contentIntent.getStringExtra("image_ret");
                        ThreadSupport.get(this).execute(new Runnable(){
                            public void run(){
                                chatFragment.sendImage(result, contentIntent.getBooleanExtra("is_original", false));
                            }
                        });
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles an intent delivered to this existing screen. The flags are checked in order and only
     * the first true one acts. Restarting means finishing this screen and starting a fresh
     * ChatActivity for the new jid, with chat_type defaulting to 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Log.d(TAG, "onNewIntent() called");
            if (intent.getBooleanExtra("vcard_start_chat", false)) {
                String startChatJid = Contact.getJidFromUri(intent.getData());
                // Opening the jid already shown keeps this screen; only a different jid restarts.
                if (!startChatJid.equals(jid)) {
                    finish();
                    Intent newIntent = new Intent(this, ChatActivity.class);
                    newIntent.setData(Contact.makeXmppUri(startChatJid));
                    newIntent.putExtra("chat_type", intent.getIntExtra("chat_type", 1));
                    newIntent.putExtra("participant_name",
                            intent.getStringExtra("participant_name"));
                    startActivity(newIntent);
                }
            }
            else if (intent.getBooleanExtra("creat_room", false)) {
                String startChatJid = Contact.getJidFromUri(intent.getData());
                // Unlike vcard_start_chat, a room creation always restarts, even for the same jid.
                finish();
                Intent newIntent = new Intent(this, ChatActivity.class);
                newIntent.setData(Contact.makeXmppUri(startChatJid));
                newIntent.putExtra("chat_type", intent.getIntExtra("chat_type", 1));
                newIntent.putExtra("participant_name",
                        intent.getStringExtra("participant_name"));
                startActivity(newIntent);
            }
            else if(intent.getBooleanExtra("remind", false)){
                String remindContactName = intent.getStringExtra("name");
                // The name plus a trailing space goes through appendText, which also saves the
                // draft at once.
                appendText(remindContactName + " ");
            }
            else if(intent.getBooleanExtra("delete_session", false)){
                // The session for the current jid is deleted before the screen closes.
                SessionStore.getInstance(ChatActivity.this).deleteSession(jid);
                finish();
            }
            else if(intent.getBooleanExtra("exit_room", false) || intent.getBooleanExtra("delete_room", false)) {
                finish();
            }
            else if(intent.getBooleanExtra("quit_discuss_group", false)){
                finish();
            }
            else if(intent.getBooleanExtra("call_message", false)) {
                // Starts a new chat for the jid in the intent and passes the carried text on to
                // it, so the new chat's input starts with that text.
                String startChatJid = Contact.getJidFromUri(intent.getData());
                finish();
                Intent newIntent = new Intent(this, ChatActivity.class);
                newIntent.setData(Contact.makeXmppUri(startChatJid));
                newIntent.putExtra("chat_type", intent.getIntExtra("chat_type", 1));
                newIntent.putExtra("participant_name", intent.getStringExtra("participant_name"));
                newIntent.putExtra("call_message", true);
                newIntent.putExtra("message_content", intent.getStringExtra("message_content"));
                startActivity(newIntent);
            }
            else if(intent.getBooleanExtra("reload_message", false)){
                Log.d(TAG, "onNewIntent() called with: ");
                if(chatFragment != null){
                    // Reloads the messages starting from offset 0.
                    chatFragment.loadMessages(0);
                }
            }
        }

    }

    /**
     * While the smiley picker is shown, a key press hides it and resets the smiley drawable, and
     * the press never reaches super; the method returns false in that case.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean keyDown = false;

        if (smileyPicker != null && smileyPicker.isShown()) {
            smileyPicker.hide(this);
            smileyButton.getDrawable().setLevel(0);
        } else {
            keyDown = super.onKeyDown(keyCode, event);
        }

        return keyDown;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Dispatches each control by view id; several branches end early with break after a toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                ChatHelper.hideSoftInputForActivity(this);
                finish();
                break;
            case R.id.operating_text:
                if (chatType == 4) {
                    // For chat type 4 the operating text opens a chat with the account's first
                    // admin, built on a worker thread. It returns early when the account or its
                    // admin list is null or empty.
                    ThreadSupport.get(this).submit("async_org_department", new Runnable() {
                        public void run() {
                            if (publicAccount == null || publicAccount.getAdmins() == null || publicAccount.getAdmins().isEmpty()) {
                                return;
                            }
                            Intent newIntent = new Intent(ChatActivity.this, ChatActivity.class);
                            newIntent.setData(Contact.makeXmppUri(publicAccount.getAdmins().get(0)));
                            // ChatActivity is singleTask: onNewIntent switches chats on this flag.
                            newIntent.putExtra("vcard_start_chat", true);
                            newIntent.putExtra("participant_name", publicAccount.getNickName());
                            startActivity(newIntent);
                        }
                    }).addListener(new FutureListener<Object>() {

                        public void onFutureDone(Future<Object> future) {
                        }
                    });
                } else {
                    try {
                        // A disconnected connection shows a toast and ends the case. A
                        // RemoteException from the check is only logged, and the add-friend
                        // request is still submitted.
                        if (!xmppConnection.isConnected()) {
                            CustomToast.makeCustomTextRes(ChatActivity.this, R.string.network_wrong, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    ThreadSupport.get(this).submit("async_add_friend", new Runnable() {
                        public void run() {
                            try {
                                // Sends a single-element list holding the current chat's jid.
                                friendManager.addFriends(java.util.Collections.singletonList(jid));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }).addListener(new FutureListener<Object>() {

                        public void onFutureDone(Future<Object> future) {
                        }
                    });
                }
                break;
            case R.id.chat_keyboard_btn:
                // Returns the bar to text mode, opens the keyboard if it is closed, and hides both
                // panels right away.
                messageTextLayout.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);

                // Assigning viewId writes the shared NONE constant, so the value stays until the
                // next assignment. For NONE, onKeyboardStateChanged only resets the button levels.
                inputState = State.NONE;
                inputState.viewId = R.id.chat_keyboard_btn;
                if (!KeyBoardUtils.isKeyboardVisible2(this)) {
                    ChatHelper.focusAndShowKeyboard(this, messageInput);
                }

                if (smileyPicker.getVisibility() == View.VISIBLE) {
                    smileyPicker.setVisibility(View.GONE);
                }
                if (plusMenuLayout.getVisibility() == View.VISIBLE) {
                    plusMenuLayout.setVisibility(View.GONE);
                }
                scrollMessagesToBottom();
                break;
            case R.id.chat_plus_btn:
                // For chat type 2 the plus menu opens only if the room still exists in the local
                // ChatRoomProvider; otherwise a not_exist toast ends the case.
                if(chatType == 2){
                    boolean exists = ChatRoomProvider.getInstance(this).existsRoom(jid);
                    if(exists == false){
                        CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.not_exist),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Three-way toggle. With the keyboard up it hides the keyboard and lets the
                // pending PANEL state show the menu once the layout settles. With the menu hidden
                // it shows the menu and hides the smileys at once. With the menu already showing
                // it reopens the keyboard, and applyPanelState then hides the menu.
                inputState = State.PANEL;
                inputState.viewId = R.id.chat_plus_btn;
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    KeyBoardUtils.hideKeyboard(this);
                } else if (plusMenuLayout.getVisibility() != View.VISIBLE) {
                    plusMenuLayout.setVisibility(View.VISIBLE);
                    smileyPicker.setVisibility(View.GONE);
                } else {
                    KeyBoardUtils.showSoftInput2(this, messageInput);
                }
                scrollMessagesToBottom();
                break;
            case R.id.chat_smiley_btn:
                // This room check keys on a jid containing "@jeconference", not on chatType as the
                // plus and voice buttons do.
                if (jid.contains("@jeconference")) {
                    boolean exists = ChatRoomProvider.getInstance(ChatActivity.this).existsRoom(jid);
                    if (!exists) {
                        CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.not_exist), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // The same three-way toggle as the plus button, applied to the smiley picker.
                inputState = State.PANEL;
                inputState.viewId = R.id.chat_smiley_btn;
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    ChatHelper.hideSoftInputForActivity(this);
                } else if (smileyPicker.getVisibility() != View.VISIBLE) {
                    plusMenuLayout.setVisibility(View.GONE);
                    smileyPicker.setVisibility(View.VISIBLE);
                } else {
                    ChatHelper.focusAndShowKeyboard(this, messageInput);
                }
                scrollMessagesToBottom();
                break;
            case R.id.chat_sendmessage_btn:
                if (jid.contains("@jeconference")) {
                    boolean exists = ChatRoomProvider.getInstance(ChatActivity.this).existsRoom(jid);
                    if (exists == false) {
                        CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.not_exist),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Empty or newline-only text is ignored. Text over 2000 characters gets the
                // over_limit toast, so 2000 is sent and 2001 is refused. Clearing the field after
                // sending fires the TextWatcher, which brings back the voice button.
                String message = messageInput.getText().toString();
                if (!"".equals(message) && !ChatHelper.isNewlinesOnly(message)) {
                    if (message.length() > 2000) {
                        CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.over_limit),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (chatFragment != null) {
                            chatFragment.sendText(message, jid);
                            messageInput.setText("");
                        }
                    }
                }
                break;
            case R.id.chat_voice_btn:
                try {
                    // During a SIP call, or after returning from a conference, the whole click
                    // ends silently via return.
                    if (coreService.getSipPhoneManager().isCalling())
                        return;
                    if(ConferenceManager.isBackFromConf)
                        return;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if(chatType == 2){
                    boolean exists = ChatRoomProvider.getInstance(this).existsRoom(jid);
                    if(exists == false){
                        CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.not_exist),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // Switches to the recorder layout, hides the keyboard and both panels, and resets
                // only the smiley drawable.
                smileyButton.getDrawable().setLevel(0);

                messageTextLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);

                inputState = State.NONE;
                inputState.viewId = R.id.chat_voice_btn;
                if (KeyBoardUtils.isKeyboardVisible2(this)) {
                    ChatHelper.hideSoftInputForActivity(this);
                }

                if(smileyPicker.getVisibility() == View.VISIBLE){
                    smileyPicker.setVisibility(View.GONE);
                }
                if(plusMenuLayout.getVisibility() == View.VISIBLE){
                    plusMenuLayout.setVisibility(View.GONE);
                }
                scrollMessagesToBottom();
                break;

            case R.id.plus_camera:
                // Closes the plus menu before showing the two-item source dialog.
                animatePlusMenu(false);
                final ContextMenuDialog contextMenuDialog = new ContextMenuDialog(this,
                        getResources().getString(R.string.choice_type), this.contextMenuItems, 1);
                contextMenuDialog.setListener(new ContextMenuListener() {
                    public void onItemSelected(final int itemId) {
                        if (itemId == R.string.get_the_last_photo) {
                            // "Last photo" sends the first entry of FileUtils.getRecentImages
                            // directly, without the editor. An empty list or a null first entry
                            // shows no_new_photo instead.
                            final ArrayList<String> recentImages = FileUtils.getRecentImages();
                            if (!recentImages.isEmpty() && recentImages.get(0) != null) {
                                chatFragment.sendImage(recentImages.get(0), false);
                                return;
                            }

                            CustomToast.makeCustomText(ChatActivity.this, getResources()
                                    .getString(R.string.no_new_photo), Toast.LENGTH_SHORT).show();
                        }
                        else if (itemId == R.string.take_photo) {
                            File photoDir = new File(Environment.getExternalStorageDirectory(), StoragePaths.imageTakePath);
                            if (!photoDir.exists()) {
                                photoDir.mkdirs();
                            }

                            // String.format("%s.jpg", 1) gives "1.jpg", so every capture targets
                            // the same file in that directory.
                            ChatActivity.this.photoFile = new File(photoDir, String.format("%s.jpg", 1));
                            openCamera();
                        }
                    }
                });
                contextMenuDialog.show();
                break;
            case R.id.plus_photo: {
                // Creates the send directory if needed, then opens the selector; its result
                // returns as request 2.
                final File file = new File(Environment.getExternalStorageDirectory(), StoragePaths.pictureSendPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                animatePlusMenu(false);
                MultiImageSelectorActivity.start(this, 2, 10, 1);
                break;
            }
            case R.id.plus_file:
                // Passes the jid to the file manager, whose chosen path returns as request 1.
                Intent imageIntent = new Intent(this, FileManageActivity.class);
                imageIntent.putExtra("jid", jid);
                startActivityForResult(imageIntent, 1);
                animatePlusMenu(false);
                break;
        }

    }

    /**
     * Saves the draft, then adjusts session ordering. A non-blank draft on a session with priority
     * 0 gets priority sum + 1, so with a sum of 5 it becomes 6 and rises to the top. A blank
     * draft, including whitespace only, resets priority to 0 and clears the top timestamp unless
     * the user pinned the chat. A non-blank draft with a non-zero priority leaves the priority
     * unchanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(jid)) {
            PreferenceStore.saveDraftText(this, jid, messageInput.getText().toString());
        }
        if (!TextUtils.isEmpty(jid) && messageInput != null) {
            //获取置顶优先级
            int priority = SessionStore.getInstance(this).getPriority(jid);
            if (!TextUtils.isEmpty(messageInput.getText().toString()) && !TextUtils.isEmpty(messageInput.getText().toString().trim()) && priority == 0) {
                //执行草稿的置顶功能
                priority = SessionStore.getInstance(this).getPrioritySum() + 1;
                SessionStore.getInstance(this).updatePriority(this, jid, priority);
            } else if ((TextUtils.isEmpty(messageInput.getText().toString()) || TextUtils.isEmpty(messageInput.getText().toString().trim())) && !PreferenceStore.isSetTop(this, jid)) {
                SessionStore.getInstance(this).updatePriority(this, jid, 0);
                SessionStore.getInstance(this).updateTopTimestamp(jid, "");
            }
        }
    }

    /**
     * Stops any recording in progress, and stops voice playback unless speakerMode is true.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (recordButton != null) {
            Log.d(TAG, "onStop stopRecord");
            recordButton.stopRecording();
        }
        if (chatFragment != null && chatFragment.adapter != null
                && !speakerMode) {
            chatFragment.adapter.stopVoice();
        }
    }

    /**
     * Clears the resident notification's flags and shows it again. It then reloads the draft that
     * onPause saved and restores the send/voice rule.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart called");
        ResidentNotification resiNoti = new ResidentNotification();
        resiNoti.clearFlags();
        NotificationHelper.showResidentNotification(this, resiNoti);
        if (messageInput != null) {
            messageInput.setText(PreferenceStore.getDraftText(this, jid));
            messageInput.setSelection(messageInput.getText().length());
            messageInput.requestFocus();
            if (TextUtils.isEmpty(messageInput.getText().toString())) {
                if (sendButton != null && voiceButton != null) {
                    sendButton.setVisibility(View.GONE);
                    voiceButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (sendButton != null && voiceButton != null) {
                    sendButton.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Releases the two keyboard listeners, the receiver, the audio mode and the proximity
     * controller. Remote listener removal mirrors loadData's chat-type conditions. A
     * RemoteException skips the remaining removals, but the unbind below it still runs because it
     * sits outside the try.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        removeKeyBoardListener();
        removeKeyBoardFrameListener();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered; it is caught and logged.
            unregisterReceiver(screenOffReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (audioManager != null) {
            audioManager.setMode(originalAudioMode);
        }
        if (panelHelper != null) {
            panelHelper.unregister();
        }
        try {
            if (newOrgManager != null) {
                newOrgManager.removeNewOrgListener(newOrgListener);
            }
            if (chatType == 1) {
                if (friendManager != null) {
                    friendManager.removeAddFriendsListener(addFriendListener);
                    friendManager.removeDeleteFriendsListener(deleteFriendListener);
                }
                if (contactManager != null) {
                    contactManager.removePresenceListener(presenceListener);
                }
            }
            if (chatType == 2 && chatRoomManager != null) {
                chatRoomManager.removeChatRoomListener(chatRoomListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (isBound) {
            unbindService(coreServiceConnection);
            isBound = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void handleMessage(Message message) {
    }

    /**
     * Proximity far: normal mode with the speakerphone on, and speakerMode cleared.
     */
    @Override
    public void onFar() {
        speakerMode = false;
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * Proximity near: MODE_IN_COMMUNICATION with the speakerphone off, and speakerMode set so
     * screen-off and onStop keep playback running.
     */
    @Override
    public void onNear() {
        speakerMode = true;
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * Any running SIP call or conference return blocks this with a toast. For chat type 2 a
     * conference needs the room's setting or admin rights, and more than 60 users is refused, so
     * 61 is refused and 60 proceeds. Type 1 shows the call menu, and type 4 dials a fixed number.
     */
    @Override
    public void onOpened() {
        try {
            if (coreService.getSipPhoneManager().isCalling() || ConferenceManager.isBackFromConf) {
                CustomToast.makeCustomText(ChatActivity.this, getResources().getString(R.string.conf_running_tips),
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        if (chatType == 2) {
            if (!this.chatRoom.isCreateConfEnabled() && !this.chatRoom.getAdmin().equals(this.myJid)) {
                CustomToast.makeCustomTextRes(ChatActivity.this, R.string.conf_disabled, Toast.LENGTH_SHORT).show();
            } else if (this.chatRoom.getUsers().size() > 60) {
                CustomToast.makeCustomTextRes(ChatActivity.this, R.string.exceed_max_member, Toast.LENGTH_LONG).show();
            } else {
                createConfTask = new LoadConfMembersTask(ChatActivity.this);
                createConfTask.executeOnExecutor(Executors.newCachedThreadPool());
            }
        } else if (chatType == 1) {
            chatPopupMenu = new CallMenuPopup(this, gsmMode);
            // The popup's x offset is minus its width less the tab width less 20. Example: popup
            // 400 and tab 100 give 280, so before any screen clamping the right edge lands 20 px
            // past the tab's right edge.
            int popWidth = chatPopupMenu.getWidth() - chatBarButtonLayout.callTab.getWidth()
                    - 20;
            chatPopupMenu.showAsDropDown(chatBarButtonLayout.callTab, -popWidth, 0);
        } else if(chatType == 4) {
            try {
                if (coreService.getSipPhoneManager().isCalling())
                    return;
                if(ConferenceManager.isBackFromConf)
                    return;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            PhoneUtils.makeCall(this, "4000000000");
        }
    }

    @Override
    public void onClosed() {
        // Opens the file list for this jid through ActivityNavigator.
        Intent intent = new Intent(this, FileManagementActivity.class);
        intent.putExtra("participant", jid);
        ActivityNavigator.startActivity(this, intent);
    }

    @Override
    public void onReset() {
        // Chat type 1024 opens visitor settings from a worker thread. Type 2 opens room settings
        // with the ChatRoom attached, and every other type opens personal settings.
        if (chatType == 1024) {
            ThreadSupport.get(this).submit("get_visitor", new Runnable() {
                public void run() {
                    Intent intent = new Intent(ChatActivity.this, VisitorSettingActivity.class);
                    intent.putExtra("participant", jid);
                    startActivity(intent);
                }
            }).addListener(new FutureListener<Object>() {
                public void onFutureDone(Future<Object> future) {
                }
            });
        } else {
            Intent intent = new Intent(this, chatType == 2 ? ChatRoomSettingActivity.class
                    : PersonalChatSettingActivity.class);
            intent.putExtra("participant", jid);
            intent.putExtra("chat_type", chatType);
            if(chatType == 2) {
                intent.putExtra("chat_room", chatRoom);
            }
            startActivity(intent);
        }
    }

    /**
     * True when the tenement data marks the jid as a companion of myJid, or when a vcard for it is
     * stored locally.
     */
    private boolean isCompanionOrFriend(String jid) {
        boolean isCompanionOrFriend = TenementMemberDao.getInstance(this).isCompanion(myJid, jid)
                || VcardStore.getInstance(this).hasVcard(jid);
        JeLog.i(TAG, "[" + myJid + ", " + jid + "] isCompanionORFriend: " + isCompanionOrFriend);
        return isCompanionOrFriend;
    }

    private void animatePlusMenu(final boolean isOpen) {
        // Does nothing when the menu already has the requested visibility.
        if (!isOpen && plusMenuLayout.getVisibility() == View.GONE) {
            return;
        }

        if (isOpen && plusMenuLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        final int height = plusMenuLayout.getHeight();
        TranslateAnimation animation;
        if (!isOpen) {
            // Closing slides the menu down by its own height and opening slides it up from there.
            // The duration of 0 makes the move immediate, and visibility is set in onAnimationEnd.
            animation = new TranslateAnimation(0.0F, 0.0F, 0.0F, height);
        } else {
            animation = new TranslateAnimation(0.0F, 0.0F, height, 0.0F);
        }

        animation.setDuration(0L);
        plusMenuLayout.startAnimation(animation);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationEnd(final Animation animation) {
                plusMenuLayout.setVisibility(isOpen ? View.VISIBLE : View
                        .GONE);
            }

            public void onAnimationRepeat(final Animation animation) {
            }

            public void onAnimationStart(final Animation animation) {
            }
        });
    }

    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        // Listens only for SCREEN_OFF; this is paired with unregisterReceiver in onDestroy.
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(screenOffReceiver, filter);
    }

    public void appendText(String text){
        messageInput.append(text);
        // The draft is saved at once, not only in onPause, so the appended text survives even if
        // the screen is closed before pausing normally.
        PreferenceStore.saveDraftText(this, jid, messageInput.getText().toString());
        messageInput.setSelection(messageInput.getText().length());
        messageInput.requestFocus();
    }

    public void resumePanelHelper() {
        if (panelHelper != null) {
            panelHelper.register();
        }
    }

    public void pausePanelHelper() {
        if (panelHelper != null) {
            panelHelper.unregister();
        }
    }

    /**
     * "ip_call" without a network offers a GSM call to the work cell number through a confirm
     * dialog. With a network it compares the work pager number with the user's SIP account after
     * removeOwnPrefix, and a match shows not_support_call_myself. Otherwise it opens
     * InCallActivity with make_call_action. "gsm_call" dials the cell number. Any other string
     * does nothing.
     */
    public void callContact(String s){
        if (s.equals("ip_call")) {
            if (PhoneUtils.isNetworkConnected(this) == false) {
                String workCellNumber = VcardHelper.getInstance(this).getWorkCell(jid);

                CommonDialogs.showActivityConfirmDialog(this,
                        getResources().getString(R.string.change_gsm_call), workCellNumber);
            }else{
                String workPagerNumber = VcardHelper.getInstance(this).getWorkPager(jid);
                String sipAccount = PhoneUtils.removeOwnPrefix(this, PreferenceStore.getSipAccount(this));
                if (sipAccount.equals(workPagerNumber)) {
                    CustomToast.makeCustomText(ChatActivity.this,
                            getResources().getString(R.string.not_support_call_myself), Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(sipAccount)) {
                        if (sipAccount.equals(workPagerNumber)) {
                            CustomToast.makeCustomText(ChatActivity.this,
                                    getResources().getString(R.string.not_support_call_myself),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    Intent inCallIntent = new Intent(this, InCallActivity.class);
                    inCallIntent.setAction("make_call_action");
                    inCallIntent.putExtra("makecall", workPagerNumber);
                    inCallIntent.putExtra("always_add_callprefix", true);
                    inCallIntent.putExtra("name", participantName);
                    inCallIntent.putExtra("participant", jid);
                    startActivity(inCallIntent);
                }
            }

        } else if (s.equals("gsm_call")) {
            String workCellNumber = VcardHelper.getInstance(this).getCellNumber(myJid ,jid);
            // With gsmMode the call goes through CallActionUtils and the core service. Otherwise
            // the first call shows the cost dialog and clears the tip flag, and later calls dial
            // directly.
            if (gsmMode) {
                CallActionUtils.makeCall(this, coreService, workCellNumber, jid, participantName, null);
            } else {
                boolean showTip = PreferenceStore.needPhoneTip(this);
                if (showTip) {
                    CommonDialogs.showCostDialog(this, workCellNumber);
                    PreferenceStore.setNeedPhoneTip(this, false);
                } else {
                    PhoneUtils.makeCall(ChatActivity.this, workCellNumber);
                }
            }
        }
    }

    @Override
    public void perform() {
        // Collapses every input surface (keyboard, plus menu and smiley picker) and resets both
        // button drawables to level 0.
        ChatHelper.hideSoftInputForActivity(this);
        animatePlusMenu(false);
        smileyPicker.hide(this);
        plusButton.getDrawable().setLevel(0);
        smileyButton.getDrawable().setLevel(0);
    }

    /**
     * 调用相机
     */
    final void openCamera() {
        // For the two listed models the capture intent carries no output extra, so the result
        // arrives as a data URI in onActivityResult case 3. Other devices are told to write to
        // photoFile through "output", the key of MediaStore.EXTRA_OUTPUT. Any launch failure is
        // logged and the method returns.
        try {
            if(Build.MODEL.equalsIgnoreCase("GT-N7108") || Build.MODEL.equalsIgnoreCase("GT-N7100")) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 3);
            } else{
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra("output", Uri.fromFile(photoFile));
                startActivityForResult(intent, 3);
            }
        } catch (final Exception localException) {
            localException.printStackTrace();
            return;
        }
    }

    /**
     * Pending input states for onKeyboardStateChanged: KEYBOARD from touching the input, PANEL
     * from the plus and smiley buttons, and NONE otherwise.
     */
    static enum State {
        KEYBOARD,
        PANEL,
        NONE;

        /**
         * Public and mutable on each enum constant, so one value is shared by every user of that
         * constant. It stays -1 until onClick assigns it; KEYBOARD's is never assigned in this
         * class.
         */
        public int viewId = -1;
    }

}
