/*
 * Shows the incoming-call screen for one SIP call described by the launch intent's extras, and
 * lets the user answer, reject, or reject while sending a quick reply. onCreate reads the extras,
 * wakes the screen, disables the keyguard and binds to the core service. initViews needs
 * coreService already set: it takes the phone manager, registers a phone listener and closes the
 * screen if the manager has no call for callId. Answering hands the same caller extras to
 * InCallActivity, and rejecting goes through rejectCall, posting status 2 to the handler when that
 * does not succeed. onDestroy releases the wake lock, re-enables the keyguard, removes the
 * listener and unbinds.
 */
package com.renlelia.qixin.ui;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.SipPhoneCall;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.ISipPhoneManager;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.CustomToast;
import com.renlelia.qixin.utils.ActivityNavigator;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.NotificationHelper;
import com.renlelia.qixin.utils.ResidentNotification;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

public class IncomingCallActivity extends JeActivity implements OnClickListener {
    
    String tag = IncomingCallActivity.class.getSimpleName();
    // Basic
    private TextView calleeNumView, calleeNameView, departmentView, positionView;
    private ImageView avatarView;
    private ImageButton hangupButton, messageButton;
    /**
     * Stays -1 when the launch intent has no "cid" extra; it is the id passed to getPhoneCall and
     * rejectCall.
     */
    int callId = -1;
    /**
     * Caller details copied from the launch intent and forwarded unchanged to InCallActivity on
     * answer; callLogId becomes an empty string when missing.
     */
    String number, calleeName, participant, callLogId;
    private IncomingCallPhoneListener phoneListener;
    /**
     * The wake lock and keyguard lock are taken in onCreate and given back in onDestroy, so the
     * screen stays on and the lock screen stays off while this activity exists.
     */
    private WakeLock wakeLock;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;
    private KeyguardLock keyguardLock;
    // Call Message Menu
    private Dialog menuDialog;
    private View menuView;
    // Aidl service
    ICoreService coreService;
    ISipPhoneManager sipManager;
    /**
     * Shared by every instance and filled once by the static block with an explicit component, so
     * binding always targets that service class in that package.
     */
    private static final Intent serviceIntent = new Intent();
    private final ServiceConnection serviceConnection = new IncomingServiceConnection(this);
    /**
     * True only if bindService succeeded, so onDestroy never unbinds a connection that was not
     * bound.
     */
    private boolean bound = false;
    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }
    private SipPhoneCall phoneCall;

    /**
     * Built with the default constructor while the activity is created, so handleCallStatus runs
     * on that thread; each message's what field is the status code, for example the 2 that onClick
     * posts when a reject does not succeed.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleCallStatus(msg.what);
        }
    };

    /**
     * Codes 1 through 5 all end the screen: each stops ringing and vibration through sipManager
     * when it is set, then closes the activity, with 2 closing silently and the others showing a
     * long toast first; any other code is ignored.
     */
    void handleCallStatus(int status) {
        JeLog.d(tag, "updateCallStatusText, what:" + status);
        switch (status) {
        // every one of these statuses ends the incoming call screen
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            if (status == 1) {
                CustomToast.makeCustomTextRes(this, R.string.answer_failed, Toast.LENGTH_LONG).show();
            } else if (status == 2) {
                // closes without a toast
            } else if (status == 3) {
                CustomToast.makeCustomTextRes(this, R.string.call_cancel, Toast.LENGTH_LONG).show();
            } else if (status == 4) {
                CustomToast.makeCustomTextRes(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
            } else if (status == 5) {
                CustomToast.makeCustomTextRes(this, R.string.dial_timeout, Toast.LENGTH_LONG).show();
            }

            // A remote failure here is only printed, and the screen still closes.
            try {
                if (sipManager != null) {
                    sipManager.stopRingAndVibrate();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            ActivityNavigator.closeActivity(IncomingCallActivity.this);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Without the core service running there is nothing to bind to, so the user is sent to
        // WelcomeActivity and this screen ends without taking the wake or keyguard locks.
        if (!JeApplication.isCoreServiceRunning(this)) {
            Intent launchIntent = new Intent(this, WelcomeActivity.class);
            startActivity(launchIntent);
            finish();
        } else {
            setContentView(R.layout.activity_incoming_call);
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

            Intent intent = getIntent();
            callId = intent.getIntExtra("cid", -1);
            calleeName = intent.getStringExtra("name");
            number = intent.getStringExtra("number");
            participant = intent.getStringExtra("participant");
            callLogId = intent.getStringExtra("calllog_id");

            // Normalised so the log line below and the extra sent to InCallActivity never carry
            // null.
            if (callLogId == null) {
                callLogId = "";
            }
            Log.d(tag, "mCid:" + callId + " mCallLogId " + callLogId);

            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // These flags make acquiring turn the screen on at full brightness, and
            // ON_AFTER_RELEASE keeps it lit briefly after the release in onDestroy.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "com.jiehe.jiayu.IncomingCallActivity");

            if (wakeLock != null) {
                wakeLock.acquire();
            }
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // Re-enabled in onDestroy; the null checks cover both system objects.
            keyguardLock = keyguardManager.newKeyguardLock("unLock");
            if (keyguardLock != null) {
                keyguardLock.disableKeyguard();
            }

            bound = bindService(serviceIntent, serviceConnection, 128);
        }
        JeLog.d(tag, "onCreate");
    }

    @Override
    protected void setupContent() {
        calleeNumView = (TextView) findView(R.id.callee_num);
        calleeNameView = (TextView) findView(R.id.callee_name);
        avatarView = (ImageView) findView(R.id.callee_avatar);
        departmentView = (TextView) findView(R.id.department);
        positionView = (TextView) findView(R.id.position);
        hangupButton = (ImageButton) findView(R.id.hangup_call_btn);
        messageButton = (ImageButton) findView(R.id.message_btn);
        menuView = LayoutInflater.from(this).inflate(R.layout.call_message_menu_layout, null);

        // Any failure while filling in name, number or avatar is printed and swallowed, so the
        // notification below is still posted.
        try {
            // With no name in the intent a generic user label is shown, and that label is also
            // what gets forwarded on answer.
            if (TextUtils.isEmpty(calleeName)) {
                calleeName = getResources().getString(R.string.qixin_user);
            }
            // When hasPager accepts the number, the number line is left blank and only the name
            // shows.
            if (VcardHelper.getInstance(this).hasPager(number)) {
                calleeNumView.setText("");
            } else {
                calleeNumView.setText(number);
            }

            calleeNameView.setText(calleeName);

            // Both the avatar URL and the generated drawable come from participant; the loader
            // gets the drawable together with the URL.
            String avatarUrl =  VcardHelper.getInstance(this).getAvatarUrl(participant);
            Drawable avatarDrawable = AvatarUtils.getAvatarDrawable(this, participant, calleeName);
            GlideImageLoader.loadCircleImage(this,avatarView,avatarDrawable,avatarUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

        ResidentNotification notification = new ResidentNotification();
        notification.setSilentFlag();
        NotificationHelper.showResidentNotification(this, notification);

        JeLog.d(tag, "initView");

    }

    @Override
    protected void initData() {
        // These views and menuView are assigned in setupContent, so it has to run before this
        // method.
        hangupButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        ((LinearLayout) menuView.findViewById(R.id.menu_message_later)).setOnClickListener(this);
        ((LinearLayout) menuView.findViewById(R.id.menu_message_night)).setOnClickListener(this);
        ((LinearLayout) menuView.findViewById(R.id.menu_message_right_now)).setOnClickListener(this);
        ((LinearLayout) menuView.findViewById(R.id.menu_message_what)).setOnClickListener(this);
        ((LinearLayout) menuView.findViewById(R.id.menu_cancel)).setOnClickListener(this);
        ((LinearLayout) menuView.findViewById(R.id.menu_message_custom)).setOnClickListener(this);
        // Answering stops the ring, hands the caller extras and the answer_call_action action to
        // InCallActivity, and finishes this screen; no answer call is made here.
        findView(R.id.answer_call_layout).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(IncomingCallActivity.this, "answer_call");
                try {
                    if (sipManager != null) {
                        sipManager.stopRingAndVibrate();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(IncomingCallActivity.this, InCallActivity.class);
                intent.putExtra("answercall", number);
                intent.putExtra("mcid", callId);
                intent.putExtra("calllog_id", callLogId);
                intent.putExtra("name", calleeName);
                intent.putExtra("participant", participant);
                intent.setAction("answer_call_action");
                startActivity(intent);

                IncomingCallActivity.this.finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        // sipManager is assigned only here, which is why every other method checks it for null.
        try {
            sipManager = coreService.getSipPhoneManager();
            phoneListener = new IncomingCallPhoneListener(this);
            // The same listener object is removed in onDestroy.
            sipManager.addPhoneListener(phoneListener);

            try {
                // If the manager returns no call for callId the screen closes; errors from this
                // lookup are only printed.
                phoneCall = sipManager.getPhoneCall(callId);
                if (phoneCall == null) {
                    JeLog.d(tag, "cid is null , will finish activity");
                    ActivityNavigator.closeActivity(IncomingCallActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every key press is consumed by returning true, so keys other than back, volume and headset
     * hook do nothing on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the user to the home screen instead of finishing, so the ringing screen stays
        // in its task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            JeLog.d(tag, "stopRingAndVibrate for KEYCODE_VOLUME_DOWN or KEYCODE_VOLUME_UP");
            try {
                if (sipManager != null) {
                    sipManager.stopRingAndVibrate();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            JeLog.d(tag, "audio KEYCODE_HEADSETHOOK");
            Intent intent = new Intent(this, InCallActivity.class);
            intent.putExtra("answercall", number);
            intent.putExtra("mcid", callId);
            intent.putExtra("calllog_id", callLogId);
            intent.putExtra("name", calleeName);
            intent.putExtra("participant", participant);
            intent.setAction("answer_call_action");
            startActivity(intent);

            finish();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ORs FLAG_SHOW_WHEN_LOCKED into the window's attribute flags each time the screen
        // resumes.
        getWindow().getAttributes().flags |= LayoutParams.FLAG_SHOW_WHEN_LOCKED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Released only while held, because releasing a lock that is not held throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
        
        // sipManager is still null if initViews never ran, and in that case no listener was added.
        try {
            if (sipManager != null) {
                sipManager.removePhoneListener(phoneListener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.message_btn:
            MobclickAgent.onEvent(IncomingCallActivity.this, "message_btn");
            // The reply dialog is built on first use and reused afterwards.
            if (menuDialog == null) {
                menuDialog = ChatHelper.createBottomDialog(this, menuView);
            }
            menuDialog.show();
            break;
        case R.id.hangup_call_btn:
            MobclickAgent.onEvent(IncomingCallActivity.this, "hangup_call_btn");
            try {
                // Success shows a toast; a failed reject or a missing sipManager posts status 2,
                // which stops ringing and closes through handleCallStatus. A RemoteException skips
                // both branches, but MainActivity is opened with in_call set and this screen
                // finishes in every case.
                if (sipManager != null && sipManager.rejectCall(callId,0)) {
                    CustomToast.makeCustomText(this, getResources().getString(R.string.hang_up_sucess), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    JeLog.d(tag, "rejectCall fail, but activity finish");
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("in_call", true);
            startActivity(intent);

            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            break;
        case R.id.menu_cancel:
            if (menuDialog != null && menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            break;
        // The four preset replies share one path: reject the call as the hangup button does, then
        // send the preset text.
        case R.id.menu_message_later:
        case R.id.menu_message_what:
        case R.id.menu_message_right_now:
        case R.id.menu_message_night:
            if (menuDialog != null && menuDialog.isShowing()) {
                menuDialog.dismiss();
            }

            try {
                if (sipManager != null && sipManager.rejectCall(callId,0)) {
                    CustomToast.makeCustomText(this, getResources().getString(R.string.hang_up_sucess), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    JeLog.d(tag, "rejectCall fail, but activity finish");
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // The text is the reply title followed by the string that AppConstants.menuMessages
            // maps this view's id to, so each preset id needs an entry in that map.
            String messageContent = getResources().getString(R.string.call_message_title)
                    + getResources().getString(AppConstants.menuMessages.get(v.getId()));
            // Numbers that hasPager accepts get the text through the core service's chat with
            // participant; others open an SMS composer addressed to the number with the text
            // filled in.
            if (VcardHelper.getInstance(this).hasPager(number)) {
                try {
                    if (coreService != null) {
                        coreService.getChatManager().getChat(participant).sendMessage(messageContent);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Intent intentA = new Intent();
                intentA.setAction(Intent.ACTION_SENDTO);
                intentA.setData(Uri.parse("smsto:" + number));
                intentA.putExtra("sms_body", messageContent);
                try {
                    startActivity(intentA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            break;
        // The custom reply rejects the call the same way but leaves the text to the user:
        // ChatActivity opens for participant with empty content and call_message set, or the SMS
        // composer opens with an empty body.
        case R.id.menu_message_custom:
            if (menuDialog != null && menuDialog.isShowing()) {
                menuDialog.dismiss();
            }
            try {
                if (sipManager != null && sipManager.rejectCall(callId,0)) {
                    CustomToast.makeCustomText(this, getResources().getString(R.string.hang_up_sucess), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    JeLog.d(tag, "rejectCall fail, but activity finish");
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if (VcardHelper.getInstance(this).hasPager(number)) {
                Intent intentB = new Intent(this, ChatActivity.class);
                intentB.setData(Contact.makeXmppUri(participant));
                intentB.putExtra("message_content", "");
                intentB.putExtra("call_message", true);
                startActivity(intentB);
            } else {
                Intent intentA = new Intent();
                intentA.setAction(Intent.ACTION_SENDTO);
                intentA.setData(Uri.parse("smsto:" + number));
                intentA.putExtra("sms_body", "");
                try {
                    startActivity(intentA);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            break;
        }
    }

}
