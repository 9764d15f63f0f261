/*
 * Runs a global search screen that binds to a core service when created, wires up its views, and
 * searches as the user types. Each text change cancels the pending timer and the running query,
 * then schedules a delayed task. That task moves back onto the UI thread and starts an
 * asynchronous query with token 911 on the SearchHandler. When the query completes, the handler
 * fills the adapter and shows the list, the empty layout or the footer. Tapping a result opens a
 * vCard, chat or customer-service screen depending on the item type. setupContent must run before
 * initData, since the listeners use the views and handler that setupContent assigns.
 */
package com.renlelia.qixin.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.SearchResultAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.ui.widget.ClearEditText;
import com.renlelia.qixin.utils.ActivityHandler;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.MessageCallback;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.util.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the cancel, message-search and footer buttons; the
 * MessageCallback method is implemented empty.
 */
public class UniverseSearchActivity extends JeActivity implements
        OnClickListener, MessageCallback {
    private static final String TAG = UniverseSearchActivity.class
            .getSimpleName();

    /**
     * Names the core service by explicit component so that bindService in onCreate reaches it; it
     * is built once in the static block and shared by every instance.
     */
    private static final Intent serviceIntent = new Intent();

    static {
        serviceIntent.setComponent(new ComponentName("com.renlelia.xyjt",
                "com.renlelia.qixin.CoreService"));
    }

    RelativeLayout searchEmptyLayout;
    RelativeLayout searchBgLayout;
    RelativeLayout searchListLayout;
    Button cancelBtn;
    ClearEditText searchEdit;
    private Button searchMsgBtn;
    private ListView searchListView;
    View footerView;
    private Button searchFootBtn;

    /**
     * Created in setupContent; holds the displayed results and is cleared with updateResults(null,
     * null).
     */
    SearchResultAdapter searchAdapter = null;

    /**
     * Runs the search queries; onDestroy sets it to null, so later text changes and timer tasks
     * skip querying.
     */
    SearchHandler queryHandler;

    /**
     * Passed to the adapter and to the query handler, and used on item clicks to read the
     * logged-in XMPP user.
     */
    ICoreService coreService;

    /**
     * Used to delay each search. A cancelled Timer cannot schedule again, so afterTextChanged
     * creates a new one each time.
     */
    Timer searchTimer = new Timer();

    private final ServiceConnection coreConnection = new UniverseSearchServiceConnection(
            this);

    /**
     * Records whether bindService succeeded, so onDestroy only unbinds a connection that was
     * actually made.
     */
    private boolean bound = false;

    /**
     * Receives the Runnable from the timer thread so that view updates happen on the UI thread.
     */
    final ActivityHandler uiHandler = new ActivityHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universe_search);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent here; setupContent attaches it to the list as a footer.
        footerView = inflater.inflate(R.layout.search_list_footview, null);
        // BIND_ADJUST_WITH_ACTIVITY makes the bound service's importance follow this activity's
        // visibility.
        bound = bindService(serviceIntent, coreConnection,
                Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setupContent() {
        cancelBtn = (Button) findView(R.id.cancel_btn);
        searchMsgBtn = (Button) findView(R.id.search_msg_btn);
        searchListView = (ListView) findView(R.id.search_listview);
        searchBgLayout = (RelativeLayout) findView(R.id.search_bg_layout);
        searchEmptyLayout = (RelativeLayout) findView(R.id.search_empty_layout);
        searchFootBtn = (Button) footerView.findViewById(R.id.search_foot_btn);
        searchAdapter = new SearchResultAdapter(this, coreService);
        searchListView.setAdapter(searchAdapter);
        // The footer is attached but hidden, with a negative top padding of its own height, until
        // a query returns results.
        searchListView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        footerView.setPadding(0, -footerView.getHeight(), 0, 0);
        searchListLayout = (RelativeLayout) findView(R.id.search_list_layout);
        searchEdit = (ClearEditText) findView(R.id.search_edit);
        searchListView.setAdapter(searchAdapter);
        // Overrides only the completion callback; the query itself is started in the text
        // watcher's delayed task.
        queryHandler = new SearchHandler(this, getContentResolver(), coreService) {

            @Override
            protected void onQueryComplete(int token, Object cookie,
                    Object result) {
                super.onQueryComplete(token, cookie, result);
                // The background resource is reset on every completion, even when the result is
                // null.
                searchBgLayout.setBackgroundResource(R.color.global_bg);
                if (result != null) {
                    switch (token) {
                    // Results for token 911 are applied only while the cancel button is still
                    // visible; otherwise they are dropped.
                    case 911:
                        if (cancelBtn.getVisibility() != View.GONE) {
                            List<SearchItem> list = (List<SearchItem>) result;
                            // Both a null list and an empty list show the empty layout.
                            if (!(list != null && !list.isEmpty())) {
                                searchEmptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                searchEmptyLayout.setVisibility(View.GONE);
                            }
                            // The cookie returned with the query is passed to the adapter as a
                            // String together with the list.
                            searchAdapter.updateResults((String) cookie, list);
                            // For example, three results make the footer visible with 20 px bottom
                            // padding and show the list layout. Zero results collapse the footer
                            // and hide the list layout.
                            if (list != null && !list.isEmpty()) {
                                footerView.setVisibility(View.VISIBLE);
                                footerView.setPadding(0, 0, 0, 20);
                                searchListLayout.setVisibility(View.VISIBLE);
                            } else {
                                footerView.setVisibility(View.GONE);
                                footerView.setPadding(0, -footerView.getHeight(),
                                        0, 0);
                                searchListLayout.setVisibility(View.GONE);
                            }

                            // Drops any still-queued messages for this token on the handler.
                            removeMessages(token);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }

        };
        // The theme colour string is parsed by Color.parseColor, which throws
        // IllegalArgumentException for text it cannot parse.
        cancelBtn.setBackgroundColor(Color.parseColor((PreferenceStore
                .getThemeColor(this))));
        setStatusBarTint(Color.parseColor(PreferenceStore.getThemeColor(this)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        // 添加全局搜索界面自定义'取消'按钮监听
        cancelBtn.setOnClickListener(this);
        // 消息搜索界面
        searchMsgBtn.setOnClickListener(this);

        searchFootBtn.setOnClickListener(this);
        // Opens message search with the current text but, unlike search_foot_btn in onClick, keeps
        // this screen open.
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(UniverseSearchActivity.this,
                        MsgSearchActivity.class);
                it.putExtra("search_key", searchEdit.getText().toString());
                startActivity(it);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }

        });

        // Tapping outside the results hides the keyboard, and closes the screen with a fade only
        // when the search text is empty.
        searchBgLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatHelper.hideSoftInputForActivity(UniverseSearchActivity.this);
                if (TextUtils.isEmpty(searchEdit.getText())) {
                    finish();
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                }
            }

        });

        searchListLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatHelper.hideSoftInputForActivity(UniverseSearchActivity.this);
            }

        });

        // Returns false so the touch still reaches the list for scrolling and item clicks after
        // the keyboard is hidden.
        searchListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                ChatHelper.hideSoftInputForActivity(UniverseSearchActivity.this);
                return false;
            }

        });

        // These setters replace the listeners registered above, so this second set is the one in
        // effect.
        cancelBtn.setOnClickListener(this);
        searchMsgBtn.setOnClickListener(this);

        searchFootBtn.setOnClickListener(this);
        footerView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(UniverseSearchActivity.this,
                        MsgSearchActivity.class);
                it.putExtra("search_key", searchEdit.getText().toString());
                startActivity(it);
                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            }

        });

        searchListLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatHelper.hideSoftInputForActivity(UniverseSearchActivity.this);
            }

        });

        searchListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                ChatHelper.hideSoftInputForActivity(UniverseSearchActivity.this);
                return false;
            }

        });

        // Turns each edit into one delayed search: beforeTextChanged stops the pending search, and
        // afterTextChanged schedules a new one.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
                // Cancels the previous delayed search so only the latest text is queried, and
                // collapses the footer while typing.
                if (searchTimer != null) {
                    searchTimer.cancel();
                    searchTimer = null;
                }
                footerView.setVisibility(View.GONE);
                footerView.setPadding(0, -footerView.getHeight(), 0, 0);
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                if (queryHandler != null) {
                    // Stops any in-flight query with the same token before a new one is scheduled.
                    queryHandler.cancel(911);
                }
                // Delay the query so that fast typing does not trigger a search per keystroke
                searchTimer = new Timer();
                // The delay passed to schedule is JeApplication.maxCacheSize, taken in
                // milliseconds. If another keystroke arrives first, beforeTextChanged cancels this
                // timer and the task never runs.
                searchTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // The TimerTask runs on the Timer's own thread, so the work is posted
                        // through uiHandler before it touches any views.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the search once the cancel button is hidden.
                                if (cancelBtn.getVisibility() != View.GONE) {
                                    search(editable.toString());
                                }
                            }

                            private void search(String key) {
                                // Trimming and lowercasing with Locale.ENGLISH gives the same key
                                // on every device locale; for example "  Alice " becomes "alice".
                                key = key.trim().toLowerCase(Locale.ENGLISH);
                                // A blank key issues no query and resets the screen: it clears the
                                // results, hides both layouts and removes the background.
                                if (key.length() == 0) {
                                    searchAdapter.updateResults(null, null);
                                    searchListLayout.setVisibility(View.GONE);
                                    searchEmptyLayout.setVisibility(View.GONE);
                                    searchBgLayout.setBackgroundDrawable(null);
                                } else if (queryHandler != null) {
                                    // Starts the asynchronous search under token 911, which is the
                                    // same token that cancel and onQueryComplete use.
                                    queryHandler.startQuery(911, key);
                                }
                            }

                        });
                    }

                }, JeApplication.maxCacheSize);
            }

        });

        // Long clicks get no listener; short clicks go to itemClickListener.
        searchListView.setOnItemClickListener(itemClickListener);
        searchListView.setOnItemLongClickListener(null);
    }

    /**
     * Chooses the screen to open by SearchItem type. Types other than 1, 2, 4, 7 and 8, and null
     * items, do nothing.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapter, View view,
                int position, long id) {

            SearchItem item = (SearchItem) adapter.getItemAtPosition(position);
            if (item != null) {
                Intent intent = null;
                // Type 2 opens PersonalVcardActivity; the item's name is sent under the "phonenum"
                // extra.
                if (item.getType() == 2) {

                    intent = new Intent(UniverseSearchActivity.this,
                            PersonalVcardActivity.class);
                    intent.putExtra("jid", item.getJid());
                    intent.putExtra("phonenum", item.getName());
                    startActivity(intent);

                } else if (item.getType() == 1
                        || item.getType() == 8) {

                    try {
                        // Types 1 and 8 compare bare addresses, so "a@host/phone" matches
                        // "a@host". The user's own entry opens MyNameCardActivity, and any other
                        // opens OfficeVcardActivity.
                        if (StringUtils.parseBareAddress(item.getJid()).equals(
                                StringUtils.parseBareAddress(coreService
                                        .getXmppConnection().getXmppUser())))
                            intent = new Intent(UniverseSearchActivity.this,
                                    MyNameCardActivity.class);
                        else
                            intent = new Intent(UniverseSearchActivity.this,
                                    OfficeVcardActivity.class);
                    } catch (RemoteException e) {
                        // If the service call fails, no intent was created, so the click is
                        // abandoned instead of starting an activity.
                        e.printStackTrace();
                        return;
                    }
                    intent.putExtra("jid", item.getJid());
                    startActivity(intent);

                } else if (item.getType() == 4) {

                    // Type 4 opens a chat with the item's highlight text and mode value 2.
                    ChatHelper.startChatActivity(UniverseSearchActivity.this,
                            ChatActivity.class, item.getJid(),
                            item.getHighlight(), 2);

                } else if (item.getType() == 7) {
                    // Type 7 opens the customer-service card only when the jid contains the
                    // customer-service address and the public-account store also has that jid.
                    if (StringUtils.parseBareAddress(item.getJid()).contains(
                            "customerservice@jepublic")
                            && PublicAccountDao
                                    .getInstance(UniverseSearchActivity.this)
                                    .hasJid("customerservice@jepublic")) {
                        intent = new Intent(UniverseSearchActivity.this,
                                CustomerServiceVcardActivity.class);
                        intent.putExtra("jid",
                                item.getJid());
                        String url = ConfigUtils
                                .getConfigValue(
                                        UniverseSearchActivity.this,
                                        "client.customerService.vcard.url");
                        // A missing config value is sent as an empty string rather than null.
                        intent.putExtra("url", TextUtils.isEmpty(url) ? ""
                                : url);
                        startActivity(intent);
                    } else {
                        // Any other type-7 account opens a chat with mode value 4.
                        ChatHelper
                                .startChatActivity(
                                        UniverseSearchActivity.this,
                                        ChatActivity.class,
                                        item.getJid(),
                                        item.getHighlight(),
                                        4);
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        // Logs an analytics event and clears the visible results and any running query before
        // closing with a fade.
        case R.id.cancel_btn:
            MobclickAgent.onEvent(UniverseSearchActivity.this,
                    "search_cancel_btn");
            searchListLayout.setVisibility(View.GONE);
            queryHandler.cancel(911);
            searchAdapter.updateResults(null, null);
            ChatHelper.hideSoftInputForActivity(UniverseSearchActivity.this);
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            break;
        // Both buttons hand the current text to message search and close this screen.
        case R.id.search_msg_btn:
        case R.id.search_foot_btn:
            intent = new Intent(UniverseSearchActivity.this,
                    MsgSearchActivity.class);
            intent.putExtra("search_key", searchEdit.getText().toString());
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if the bind succeeded, because unbinding a connection that was never bound
        // throws.
        if (bound) {
            unbindService(coreConnection);
            bound = false;
        }
        // Cancels the timer so a pending search cannot post work after destruction.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // Setting the handler to null also makes any later text-watcher callback skip its cancel
        // and query.
        if (queryHandler != null) {
            queryHandler.cancel(911);
            queryHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back closes the screen with the same fade as the cancel button and consumes the key by
        // returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Required by MessageCallback; this screen ignores the messages.
     */
    @Override
    public void handleMessage(Message msg) {

    }

}
