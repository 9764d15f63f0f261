/*
 * Shows how many minutes are left for local, national and international calls. onCreate sets the
 * layout, builds a custom action bar, looks up the three text views with placeholder values, and
 * binds to the core service. initViews starts an AvailableMinuteThread with this activity. Results
 * come back on the main-thread handler as a CallTimeLimit in a Message with arg1 set to 1. The
 * text views must be found before any such message arrives, and onDestroy unbinds only if the bind
 * succeeded.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.service.CallTimeLimit;
import com.renlelia.qixin.service.aidl.IConferenceManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.xyjt.R;

public class AvailableMinuteActivity extends JeActivity {

    static final String TAG = AvailableMinuteActivity.class.getSimpleName();
    /**
     * An explicit component intent that names the core service's package and class, filled in once
     * by the static block.
     */
    private static final Intent SERVICE_INTENT = new Intent();
    static {
        SERVICE_INTENT.setComponent(new ComponentName("com.renlelia.xyjt", "com.renlelia.qixin.CoreService"));
    }
    TextView localCallText;
    TextView nationalCallText;
    TextView internationalCallText;
    ICoreService coreService;
    IConferenceManager conferenceManager;

    private final ServiceConnection serviceConnection = new AvailableMinuteServiceConnection(this);
    /**
     * Holds the result of bindService, so onDestroy calls unbindService only for a connection that
     * was actually bound.
     */
    private boolean serviceBound = false;

    /**
     * A Handler built with no Looper uses the looper of the thread that creates it, which here is
     * the thread constructing the activity. This lets the background thread deliver results that
     * touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages are selected by arg1 rather than what, and only the value 1 is acted on;
            // all others are ignored.
            switch (msg.arg1) {
                case 1:
                    CallTimeLimit callTime = (CallTimeLimit) msg.obj;
                    // A null payload leaves the placeholder texts from setupContent in place.
                    if (callTime != null) {
                        Log.i(TAG, callTime.toString());

                        // Each category works the same way. If it is enabled, the minutes are
                        // joined to the minute string, so 30 shows as "30" followed by that
                        // string; otherwise the acquire_error text is shown.
                        if (callTime.isLocalCallEnable()) {
                            localCallText.setText(callTime.getLocalCallMin() + getResources().getString(R.string.minute));
                        } else {
                            localCallText.setText(getResources().getString(R.string.acquire_error));
                        }
                        if (callTime.isNationalCallEnable()) {
                            nationalCallText.setText(callTime.getNationalCallMin() + getResources().getString(R.string.minute));
                        } else {
                            nationalCallText.setText(getResources().getString(R.string.acquire_error));
                        }
                        if (callTime.isInternationalCallEnable()) {
                            internationalCallText.setText(callTime.getInternationalCallMin() + getResources().getString(R.string.minute));
                        } else {
                            internationalCallText.setText(getResources().getString(R.string.acquire_error));
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    };

    // --------------------------- Lifecyle methods ---------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_layout);
        // loadData builds the action bar first, then setupContent finds the text views the handler
        // later writes to.
        loadData();
        setupContent();
        // BIND_ADJUST_WITH_ACTIVITY makes the service's priority follow this activity's
        // visibility. Without BIND_AUTO_CREATE, this call does not create the service if it is not
        // already running.
        serviceBound = bindService(this.SERVICE_INTENT, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    protected void setupContent() {
        localCallText  = (TextView) findViewById(R.id.local_call);
        nationalCallText  = (TextView) findViewById(R.id.national_call);
        internationalCallText = (TextView) findViewById(R.id.international_call);

        // Local and national start as the error text, while international starts as "0" followed
        // by the minute string.
        localCallText.setText(getResources().getString(R.string.acquire_error));
        nationalCallText.setText(getResources().getString(R.string.acquire_error));
        internationalCallText.setText(0 + getResources().getString(R.string.minute));

    }

    @Override
    protected void loadData() {
        // A custom action bar with the screen title and a back button wired to onClick. The "more"
        // button is INVISIBLE, so it keeps its space in the layout.
        View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_layout6, null);
        ((TextView) actionBarView.findViewById(R.id.titleText)).setText(R.string.available_minute);
        actionBarView.findViewById(R.id.tab_back).setOnClickListener(this);
        actionBarView.findViewById(R.id.tab_more).setVisibility(View.INVISIBLE);

        // Turns on the custom view and hides the default title and up arrow, so only the inflated
        // bar shows.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarView);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        enforceCustomViewMatchActionbar(actionBarView);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tab_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        // Each call starts a new thread holding a reference to this activity.
        new AvailableMinuteThread(this).start();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag means a second pass cannot unbind again; unbinding a connection that
        // is not registered throws IllegalArgumentException.
        if (serviceBound) {
            this.unbindService(serviceConnection);
            serviceBound = false;
        }
    }

}
