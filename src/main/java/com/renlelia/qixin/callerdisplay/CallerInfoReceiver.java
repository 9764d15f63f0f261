/*
 * Reacts to phone-state broadcasts. On ringing it maps the incoming number to a contact's vCard
 * and builds a floating card from it, and on return to idle it removes that card. It writes the
 * current view and the showing flag straight into the CallerDisplayManager it was created with, so
 * the two share one card at a time. The card's close button also removes it, and touches on the
 * card are forwarded back here.
 */
package com.renlelia.qixin.callerdisplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.xyjt.R;

class CallerInfoReceiver extends BroadcastReceiver implements View.OnTouchListener {
    final CallerDisplayManager manager;

    CallerInfoReceiver(CallerDisplayManager manager) {
        this.manager = manager;
    }

    /**
     * Called on idle and from the close button; with no card it only logs, so a second call does
     * nothing.
     */
    public void removeCallerView() {
        if (manager.infoView != null) {
            JeLog.d("CallerDisplayManager", "CallerDisplay, removeView CallerInfoView is not null");
            manager.infoView.hide();
            manager.infoView = null;

            manager.viewShowing = false;
        } else {
            JeLog.d("CallerDisplayManager", "CallerDisplay, removeView CallerInfoView is null");
        }
    }

    public void showCallerView(Vcard vCard){

        // Set before the view is built, so the ringing branch in onReceive skips any further card
        // while this one exists.
        manager.viewShowing = true;

        String nickname = vCard.getNickName();
        String orgName = vCard.getOrgName();
        String postName = vCard.getOrgUnit();
        String title = vCard.getTitle();

        View callerDisplayDialog = manager.layoutInflater.inflate(R.layout.caller_display_dialog, null);
        TextView nicknameTextView = (TextView) callerDisplayDialog.findViewById(R.id.nickname);
        TextView companyNameTextView = (TextView) callerDisplayDialog.findViewById(R.id.company_name);
        TextView departmentNameTextView = (TextView) callerDisplayDialog.findViewById(R.id.department_name);
        TextView positionNameTextView = (TextView) callerDisplayDialog.findViewById(R.id.position_name);
        ImageView closeButton = (ImageView) callerDisplayDialog.findViewById(R.id.close_window);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeCallerView();
            }
        });

        nicknameTextView.setText(nickname);

        // Empty organisation, unit or title rows are set to GONE so the card collapses around the
        // fields that exist; the nickname is set even when empty.
        if (TextUtils.isEmpty(orgName)) {
            companyNameTextView.setVisibility(View.GONE);
        } else {
            companyNameTextView.setVisibility(View.VISIBLE);
            companyNameTextView.setText(orgName);
        }

        if (TextUtils.isEmpty(postName)) {
            departmentNameTextView.setVisibility(View.GONE);
        } else {
            departmentNameTextView.setVisibility(View.VISIBLE);
            departmentNameTextView.setText(postName);
        }

        if (TextUtils.isEmpty(title)) {
            positionNameTextView.setVisibility(View.GONE);
        } else {
            positionNameTextView.setVisibility(View.VISIBLE);
            positionNameTextView.setText(title);
        }

        // Position preferences are keyed by the context's class name, and attach without sizes
        // opens the card at its saved offset, or at the screen centre the first time.
        manager.infoView = new CallerInfoView(callerDisplayDialog, manager.context.getClass().getCanonicalName(), manager.screenWidth, manager.screenHeight);
        manager.infoView.setTouchListener(this);
        manager.infoView.attach(manager.windowManager);
        manager.infoView.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // 拨打电话时,状态的改变.
        if (action.equals("android.intent.action.PHONE_STATE")) {
            String phonestate = intent.getStringExtra("state");

            // Off-hook only logs, so the card stays up while a call is answered and goes away when
            // the line returns to idle.
            if (phonestate.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                JeLog.d("CallerDisplayManager", "PhoneStateReceiver, incoming call idle.");

                removeCallerView();
            } else if (phonestate.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                JeLog.d("CallerDisplayManager", "PhoneStateReceiver, incoming call offhook.");
            } else if (phonestate.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

                JeLog.d("CallerDisplayManager", "PhoneStateReceiver, incoming call ringing." + incomingNumber);

                // The number extra can be null, and then no lookup is made.
                if (manager.getDisplayFlag() == true) {
                    if (incomingNumber == null) {
                        JeLog.d("CallerDisplayManager", "incomingNumber is null");
                        return;
                    } else {
                        JeLog.d("CallerDisplayManager", "incomingNumber: " + incomingNumber);
                    }

                    String jid = VcardHelper.getInstance(manager.context).getJidByNumber(manager.context, incomingNumber);
                    JeLog.d("CallerDisplayManager", "incomingNumber, jid is " + (jid == null ? "not find " : jid));

                    // A number with no matching jid, or a card already showing, ends here; a jid
                    // whose vCard can't be loaded also shows nothing.
                    if (!TextUtils.isEmpty(jid) && !manager.viewShowing) {
                        Vcard vCard = VcardHelper.getInstance(manager.context).getVcard(jid);
                        if (vCard != null)
                            showCallerView(vCard);
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The drag listener ignores this return value, so this hook only observes touches.
        return false;
    }
}
