/*
 * Runs the main-screen search. Each keyword is debounced with a Timer whose task posts to the main
 * thread, and performSearch then starts an asynchronous query with token 65536 on a SearchHandler.
 * The handler's onQueryComplete fills the result adapter and switches between the result list and
 * the empty layout. Tapping a result opens a contact card or a chat chosen by the item type.
 * Tapping the empty layout asks the host activity, which must implement Refreshable, to refresh.
 * The service must be set before initViews, because the adapter and the handler are both built
 * with it.
 */
package com.renlelia.qixin.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renlelia.qixin.JeApplication;
import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.search.SearchHandler;
import com.renlelia.qixin.search.SearchItem;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.CustomerServiceVcardActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.PersonalVcardActivity;
import com.renlelia.qixin.ui.adapter.SearchResultAdapter;
import com.renlelia.qixin.ui.chat.ChatActivity;
import com.renlelia.qixin.utils.ChatHelper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.xyjt.R;

import org.jivesoftware.smack.util.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面搜索模块fragment
 */
public class SearchFragment extends JeFragment
{
    private static final String TAG = SearchFragment.class.getSimpleName();

    private View rootView;

    /**
     * Set from the argument binder on API 18+, or through setCoreService on older versions; the
     * adapter, the query handler and the own-card check all use it.
     */
    ICoreService coreService;

    RelativeLayout emptyLayout;
    ListView       resultList;

    private String  tenementId = "";
    SearchResultAdapter resultAdapter = null;

    /**
     * Created in initViews; every query it starts uses token 65536, which is the token the
     * cancel(65536) calls target.
     */
    private SearchHandler searchTask;
    /**
     * Replaced on each scheduleSearch, because a cancelled Timer cannot schedule again.
     */
    private Timer         searchTimer = new Timer();
    /**
     * The host activity, set in onAttach; tapping the empty layout calls its refresh2.
     */
    public  Refreshable   callback    = null;

    public static SearchFragment newInstance(ICoreService coreService, String tenementId)
    {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("tenement_id", tenementId);
        // Bundle.putBinder needs API 18, so older versions get the service set directly on the
        // fragment.
        if (Build.VERSION.SDK_INT >= 18)
        {
            args.putBinder("core_service", coreService.asBinder());
        }
        else
        {
            fragment.setCoreService(coreService);
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null)
        {
            tenementId = getArguments().getString("tenement_id");
            if (Build.VERSION.SDK_INT >= 18)
            {
                coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
            }
        }

        // initListeners uses the views that initViews finds, so initViews must run first.
        this.initViews();
        this.initListeners();
    }

    @Override
    protected void initViews()
    {
        emptyLayout   = (RelativeLayout) findView(rootView, R.id.search_empty_layout);
        resultList    = (ListView) findView(rootView, R.id.search_listview);

        resultAdapter = new SearchResultAdapter(getActivity(), coreService);
        resultList.setAdapter(resultAdapter);

        searchTask = new SearchHandler(getActivity(), getActivity().getContentResolver(), coreService)
        {
            @Override
            protected void onQueryComplete(int token, Object cookie, Object result)
            {
                super.onQueryComplete(token, cookie, result);

                // A null result leaves the screen unchanged.
                if (result != null)
                {
                    switch (token)
                    {
                        case 65536:
                        {
                            // Visibility follows the list: one or more items show the list, and
                            // none shows the empty layout.
                            List<SearchItem> searchItems = (List<SearchItem>) result;
                            resultList.setVisibility((searchItems != null && !searchItems.isEmpty()) ? View.VISIBLE : View.GONE);
                            emptyLayout.setVisibility((searchItems == null || searchItems.isEmpty()) ? View.VISIBLE : View.GONE);
                            // The cookie is passed to the adapter as the keyword string for these
                            // results.
                            resultAdapter.updateResults((String) cookie, (List<SearchItem>) result);
                            // Removes any messages with this token still queued on the handler.
                            this.removeMessages(token);
                            break;
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void initListeners()
    {
        super.initListeners();
        emptyLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (callback != null)
                    callback.refresh2();
            }
        });
        resultList.setOnItemClickListener(itemClickListener);
        // Long presses are left unhandled.
        resultList.setOnItemLongClickListener(null);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            SearchItem item = (SearchItem) parent.getItemAtPosition(position);
            // Branches on the item type; types other than 2, 1, 8, 7 and 4 do nothing.
            if (item != null)
            {
                // Type 2 opens the phone-contact card, and the item's name is sent as the phonenum
                // extra.
                if (item.getType() == 2)
                {//通讯录联系人
                    Intent i = new Intent(getActivity(), PersonalVcardActivity.class);
                    i.putExtra("jid", item.getJid());
                    i.putExtra("phonenum", item.getName());
                    getActivity().startActivity(i);
                }
                else if (item.getType() == 1 ||
                        item.getType() == 8)
                {//组织架构用户
                    Intent i = null;
                    try
                    {
                        // Both jids are reduced to bare addresses, so resources do not matter; a
                        // match means the logged-in user and opens the user's own card.
                        if (StringUtils.parseBareAddress(item.getJid()).equals(StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser())))
                        {
                            i = new Intent(getActivity(), MyNameCardActivity.class);
                        }
                        else
                        {
                            i = new Intent(getActivity(), OfficeVcardActivity.class);
                        }
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                        // Without the service, the card type cannot be chosen, so nothing opens.
                        return;
                    }
                    i.putExtra("jid", item.getJid());
                    getActivity().startActivity(i);
                }
                else if (item.getType() == 7)
                {//公众号
                    // The customer-service card opens only when the jid contains that account and
                    // the account is saved as a public account; any other public account opens a
                    // chat in mode 4, while type 4 group chats open in mode 2.
                    if (StringUtils.parseBareAddress(item.getJid()).contains("customerservice@jepublic") && PublicAccountDao.getInstance(getActivity()).hasJid("customerservice@jepublic"))
                    {
 						Intent i = new Intent(getActivity(), CustomerServiceVcardActivity.class);
                    	i.putExtra("jid", item.getJid());
                    	String url = ConfigUtils.getConfigValue(getActivity(), "client.customerService.vcard.url");
                    	// A missing config value is sent as an empty string.
                    	i.putExtra("url", TextUtils.isEmpty(url)? "" : url);
                    	startActivity(i);
                    }
                    else
                    {
						ChatHelper.startChatActivity(getActivity(), ChatActivity.class, item.getJid(), item.getHighlight(), 4);
                    }
                }else if(item.getType() == 4) {
                    //群聊
                	ChatHelper.startChatActivity(getActivity(), ChatActivity.class, item.getJid(), item.getHighlight(), 2);
                }
            }
        }
    };

    public void setCoreService(ICoreService coreService)
    {
        if (Build.VERSION.SDK_INT < 18)
        {
            this.coreService = coreService;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The host must implement Refreshable; otherwise a ClassCastException is thrown before
        // super.onAttach runs.
        if (!(activity instanceof Refreshable))
            throw new ClassCastException();
        else
            callback = (Refreshable) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy()
    {
        // Cancels the pending query and the timer and nulls both; performSearch skips a null
        // searchTask.
        if (this.searchTask != null)
        {
            searchTask.cancel(65536);
            searchTask = null;
        }
        if (this.searchTimer != null)
        {
            searchTimer.cancel();
            searchTimer = null;
        }
        super.onDestroy();
    }

    /*
    启动搜索
     */
    public void scheduleSearch(final String keyword)
    {
        // Each call cancels the previous query and the pending timer, so typing "a" and then "ab"
        // within the delay searches only "ab".
        if (this.searchTask != null)
        {
            searchTask.cancel(65536);
        }
        // 取消上一次尚未执行的搜索
        if (this.searchTimer != null)
        {
            searchTimer.cancel();
        }
        searchTimer = new Timer();
        // The delay is JeApplication.maxCacheSize, read as milliseconds by Timer.schedule.
        searchTimer.schedule(new TimerTask()
        {

            @Override
            public void run()
            {
                // The TimerTask runs on the timer's background thread, so performSearch is posted
                // to the main looper, where it can touch the adapter and start the query.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        performSearch(keyword);
                    }
                });

            }
        }, JeApplication.maxCacheSize);
    }

    public void cancelSearch()
    {
        // Stops a pending delayed search and empties the results; a later scheduleSearch creates a
        // new timer.
        if (this.searchTimer != null)
        {
            searchTimer.cancel();
            searchTimer = null;
        }
        resultAdapter.updateResults(null, null);
    }

    /*
    实际执行搜索操作
     */
    final void performSearch(String term)
    {
        // Example: "  Zhang " becomes "zhang"; Locale.ENGLISH keeps the case mapping independent
        // of the device locale.
        term = term.trim().toLowerCase(Locale.ENGLISH);
        // A blank term clears the results instead of running a query.
        if (term.length() == 0)
        {
            resultAdapter.updateResults(null, null); // 清除
        }
        else if (this.searchTask != null)
        {
            // Starts the asynchronous query for this tenant; its results arrive in onQueryComplete
            // under token 65536.
            this.searchTask.startQueryExcluding(65536, term, tenementId);
        }
    }

}
