/*
 * Lists the public accounts that belong to the tenement id passed in the tenementId extra, in a
 * RecyclerView fed by a CursorLoader over PublicAccounts.CONTENT_URI and sorted by pinyin.
 * onCreate builds the action bar through loadData and binds CoreService. setupContent creates the
 * adapter and starts loader 32234, whose cursors onLoadFinished and onLoaderReset hand to the
 * adapter. Handler messages either refresh the list or close the screen. onDestroy unbinds,
 * removes the message listener when a manager is set, and destroys the loader.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.providers.PublicAccounts;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IPublicAccountManager;
import com.renlelia.qixin.ui.adapter.PublicAccountAdapter;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.ViewUtils;
import com.renlelia.xyjt.R;

public class PublicAccountActivity extends JeActivity implements
        LoaderCallbacks<Cursor>,
        MessageCallback {
    private TextView titleView;

    private View actionBarView ;
    private RecyclerView recyclerView;
    private PublicAccountAdapter accountAdapter;
    ActivityHandler messageHandler ;

    /**
     * The last column is a subquery that returns the avatarid of the avatars row whose jid matches
     * the account's jid, exposed to the adapter under the name avatarid.
     */
    private String[] projection = new String[]{"_id",
            "jid", "name",
            "description", "tenement_id",
            "admins", "icon_small_url",
            "(select avatars.avatarid from avatars where avatars.jid=publicAccounts.jid) as avatarid"};

    private static final Intent serviceIntent = new Intent();

    static
    {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    /**
     * Replaced in onCreate by the tenementId extra and used only to build the loader's LIKE
     * pattern.
     */
    String tenementId = "";


    PublicAccountMessageListener messageListener = new PublicAccountMessageListener(this);

    private final ServiceConnection serviceConnection = new PublicAccountServiceConnection(this);
    /**
     * Records bindService's result so onDestroy unbinds only a binding that was made.
     */
    private boolean bound = false;
    ICoreService coreService;
    IPublicAccountManager publicAccountManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_public_account);

        tenementId = getIntent().getStringExtra("tenementId");

        // loadData is called directly here, before binding, so the action bar and its back button
        // exist as soon as the layout is set.
        loadData();

        bound = bindService(serviceIntent, serviceConnection, Context.BIND_ADJUST_WITH_ACTIVITY);

    }

    @Override
    protected void setupContent() {
        recyclerView = (RecyclerView) findView(R.id.pub_acc_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        accountAdapter = new PublicAccountAdapter(this, coreService);

        recyclerView.setAdapter(accountAdapter);

        messageHandler = new ActivityHandler(this);

        // Loader id 32234 must match the id destroyed in onDestroy; this activity receives the
        // loader callbacks.
        getSupportLoaderManager().initLoader(32234, null, this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {

        final ActionBar actionBar = this.getSupportActionBar();
        actionBarView = android.view.LayoutInflater.from(this).inflate(
                R.layout.actionbar_layout4, null);
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        this.enforceCustomViewMatchActionbar(actionBarView);
        titleView = (TextView) actionBarView.findViewById(R.id.titleText);
        // setTextSize with a plain number uses scaled pixels, so the title is 20sp.
        titleView.setTextSize(20);
        titleView.setText(R.string.top_contact_public);

        // The right-hand button is hidden but keeps its space; only the back button gets a click
        // handler, which onClick maps to finish.
        ViewUtils.findView(actionBarView, R.id.tab_right_btn).setVisibility(View.INVISIBLE);
        ViewUtils.findView(actionBarView, R.id.tab_back)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_back:
                finish();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Code 1 redraws the list with notifyDataSetChanged and code 2 closes the screen; other
        // codes are ignored.
        switch (msg.what)
        {
            case 1:
            {
                accountAdapter.notifyDataSetChanged();
                break;
            }

            case 2:
            {
                this.finish();
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(bound)
        {
            unbindService(serviceConnection);
            bound = false;
        }

        try
        {
            // The listener is removed only when publicAccountManager is non-null; a
            // RemoteException is printed and teardown continues to the loader.
            if (publicAccountManager != null)
            {
                publicAccountManager.removeMessageListener(messageListener);
            }
        }catch (RemoteException e)
        {
            e.printStackTrace();
        }
        getLoaderManager().destroyLoader(32234);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Wrapping the column in commas turns 5,12 into ,5,12, so its first and last ids have
        // commas on both sides just like the ids between them.
        String condition = "',' || tenement_id || ',' LIKE ?";
        // tenement_id holds one id or several joined with commas; the commas make tenementId
        // match only a whole list item, so "12" does not match "112".
        String[] args = {"%," + tenementId + ",%"};
        // Sorts by the pinyin column, which SQLite can order by even though it is not in the
        // projection.
        String order = "pinyin ASC";
        return new CursorLoader(this, PublicAccounts.CONTENT_URI, projection, condition, args, order);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        swapCursor(loader, cursor);
    }

    public void swapCursor(Loader<Cursor> loader, Cursor cursor)
    {
        // Each finished load hands its cursor to the adapter, which rebinds the list to it.
        accountAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Passing null makes the adapter drop its cursor when the loader resets, so the list no
        // longer reads from it.
        accountAdapter.changeCursor(null);
    }


}
