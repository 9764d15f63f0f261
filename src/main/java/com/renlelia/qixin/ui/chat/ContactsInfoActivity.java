/*
 * Shows a short card for the jid in the intent, but fills it only after binding to the core
 * service, since whether that jid is the logged-in user is asked of the service. onCreate reduces
 * the jid to its bare address and binds; onServiceConnected then runs loadData, setupContent and
 * initData in that order. The card button opens the own or the office card through ChatHelper, and
 * the chat button hands the contact to ChatActivity and closes this screen. onDestroy unbinds only
 * when the bind succeeded.
 */
package com.renlelia.qixin.ui.chat;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Contact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.utils.AppConstants;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Short contact card opened from an avatar in the chat list (AppConstants.INTENT_CHAT_PEERJID
 * carries the jid). It shows the name and jid and leads to the full card or to a chat.
 */
public class ContactsInfoActivity extends JeActivity {
    static final String TAG = ContactsInfoActivity.class.getSimpleName();
    /**
     * The explicit component is set once in the static block below, so every instance binds to the
     * same service class.
     */
    private static final Intent SERVICE_INTENT = new Intent();

    static {
        SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    private ICoreService coreService;
    /**
     * Holds the result of bindService; onDestroy unbinds only when it is true, because unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private boolean serviceBound = false;
    private String jid;
    private String name;
    /** True when the jid is the logged-in user; the card is then MyNameCardActivity. */
    private boolean isSelf;
    private TextView nameText;
    private TextView jidText;
    private Button cardButton;
    private Button chatButton;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            coreService = ICoreService.Stub.asInterface(service);
            // The order matters: loadData sets name and isSelf, setupContent finds the views and
            // writes those two values into them, and initData needs the buttons that setupContent
            // found.
            loadData();
            setupContent();
            initData();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // After a disconnect the card button does nothing, because onClick checks coreService
            // for null.
            coreService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_info);
        String peer = getIntent().getStringExtra(AppConstants.INTENT_CHAT_PEERJID);
        // Without the extra the screen closes before binding, so serviceBound stays false and
        // onDestroy unbinds nothing.
        if (peer == null) {
            finish();
            return;
        }
        // Drops the resource part, for example "alice@host/phone" becomes "alice@host", so the
        // comparison in loadData is against a bare address on both sides.
        jid = StringUtils.parseBareAddress(peer);
        serviceBound = bindService(SERVICE_INTENT, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void loadData() {
        name = VcardHelper.getInstance(this).getNickName(jid);
        try {
            // On a RemoteException isSelf stays false, so the chat button stays visible and the
            // office card is the one opened.
            isSelf = jid.equals(coreService.getXmppConnection().getBareXmppUser());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setupContent() {
        nameText = findView(R.id.contact_name);
        jidText = findView(R.id.contact_jid);
        cardButton = findView(R.id.btn_view_card);
        chatButton = findView(R.id.btn_send_message);
        nameText.setText(name);
        jidText.setText(jid);
        // No chat with yourself from here.
        chatButton.setVisibility(isSelf ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        cardButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_view_card:
                // coreService is null after a disconnect, and the click is then ignored.
                if (coreService != null) {
                    ChatHelper.startProfileActivity(this,
                            isSelf ? MyNameCardActivity.class : OfficeVcardActivity.class, jid, coreService);
                }
                break;
            case R.id.btn_send_message:
                // ChatActivity switches to this contact in onNewIntent ("vcard_start_chat").
                Intent intent = new Intent(this, ChatActivity.class);
                intent.setData(Contact.makeXmppUri(jid));
                intent.putExtra("chat_type", 1);
                intent.putExtra("participant_name", name);
                intent.putExtra("vcard_start_chat", true);
                startActivity(intent);
                // Closes the card so it is not left on the back stack under the chat.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
