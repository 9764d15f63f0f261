/*
 * Shows the contacts of one organisation node as a list filled by a raw SQL cursor loader, and
 * opens a contact's card on tap. The root node, keyed "default", resolves to the group id from the
 * arguments, while other nodes arrive through loadDepartment. Node ids become a comma-joined list
 * of quoted ids, cached in departmentIdCache. The background build, onCreateLoader and clearCache
 * each touch that cache under the map's lock. The core service must be in place before initViews
 * builds the adapter: it comes from the arguments on API 18 and later, or through setCoreService
 * on older versions.
 */
package com.renlelia.qixin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.model.loaders.BaseRawCursorLoader;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.adapter.ContactCursorAdapter;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 通讯录 组织架构节点的联系人信息 Fragment
 */
public class OrgContactfragment extends JeFragment
{

    //-------------------------------------------------
    //  Variables
    //-------------------------------------------------

    static final String TAG = OrgContactfragment.class.getSimpleName();

    /**
     * Inflated in onCreateView and searched by initViews, so initViews can only run after
     * onCreateView.
     */
    private View            rootView;

    /**
     * Comes from the argument binder on API 18+ or from setCoreService below that; both the
     * adapter and openVcard call it.
     */
    private ICoreService coreService;

    ListView               contactList;
    TextView               emptyTips;
    ContactCursorAdapter adapter;

    /**
     * Group id of the root node; used as the cache key when the loader's where is "default".
     */
    String gid = "";
    /**
     * Tenant id bound to the query's single ? parameter, which filters the positions table.
     */
    String tenementId = "";

    /**
     * Maps a node key to its quoted, comma-joined department id list, e.g. "'g1','g2'"; every
     * reader and writer synchronizes on this map.
     */
    HashMap<String, StringBuffer> departmentIdCache = new HashMap<>();

    //-------------------------------------------------
    //  Methods
    //-------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_org, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null)
        {
            tenementId = getArguments().getString("tenement_id");
            gid        = getArguments().getString("gid");

            // Bundle.getBinder exists only from API 18, so older versions receive the service
            // through setCoreService instead.
            if (Build.VERSION.SDK_INT >= 18)
            {
                coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
            }
        }

        // Runs after the service is read from the arguments, so the adapter is built with it.
        this.initViews();
    }

    @Override
    protected void initViews()
    {
        adapter     = new ContactCursorAdapter(getActivity(), coreService);
        contactList = (ListView) findView(rootView, R.id.official_contact_list);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The adapter's item is a cursor moved to the tapped row, so the jid column is
                // read from that row.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null && !cursor.isClosed())
                {
                    String jid = cursor.getString(cursor.getColumnIndex("jid"));
                    openVcard(jid);
                }
            }
        });

        emptyTips   = (TextView) findView(rootView, R.id.official_contact_empty_tips);
        emptyTips.setOnClickListener(null);

        Log.d(TAG, "initViews ");

        Bundle bundle = new Bundle();
        bundle.putString("where", "default");
        // Loader 43652 lives in the activity's loader manager; loadDepartment restarts the same id
        // with another where to swap in a different node's query.
        getActivity().getSupportLoaderManager().initLoader(43652, bundle, loaderCallbacks);
    }

    public void setCoreService(ICoreService coreService)
    {
        // Only takes effect below API 18; from 18 onward the service comes through the argument
        // binder.
        if (Build.VERSION.SDK_INT < 18)
        {
            this.coreService = coreService;
        }
    }

    /**
     * 选中项 点击响应
     *
     * @param jid
     */
    void openVcard(String jid)
    {
        Intent i = null;
        try
        {
            // Bare addresses drop the resource part, so a jid like user@host/phone still matches
            // the logged-in user@host and opens the user's own card.
            if (StringUtils.parseBareAddress(jid).equals(coreService.getXmppConnection().getBareXmppUser()))
            {
                i = new Intent(getActivity(), MyNameCardActivity.class);
                i.putExtra("jid", jid);
            }
            else
            {
                i = new Intent(getActivity(), OfficeVcardActivity.class);
                i.putExtra("jid", jid);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            // without the service there is no card to open
            return;
        }
        startActivity(i);
    }

    /**
     * 查询组织架构下的所有联系人信息，首层处理：将所有子节点转换为id集合并缓存
     *
     * @param department
     */
    public void loadDepartment(final Department department, final Bundle bundle)
    {
        //异步处理多重查询
        ThreadSupport.get(getActivity()).submit("async_org_department", new ResultProvider<HashMap<String, StringBuffer>>()
        {

            @Override
            public HashMap<String, StringBuffer> load()
            {
                // Holding the map's lock keeps onCreateLoader and clearCache from reading or
                // clearing the cache while the id list is built.
                synchronized (departmentIdCache)
                {
                    return buildIdMap();
                }
            }

            public HashMap<String, StringBuffer> buildIdMap()
            {
                //缓存中没有该节点时，收集其所有子节点id
                if (TextUtils.isEmpty(departmentIdCache.get(bundle.getString("where"))))
                {
                    List<String> departmentIds = new ArrayList<>();
                    // The node itself comes first, then the ids that DepartFragment.collectIds
                    // adds for this department; the fragment tagged "departfragment" must be in
                    // the fragment manager.
                    departmentIds.add(bundle.getString("where"));
                    ((DepartFragment)getFragmentManager().findFragmentByTag("departfragment")).collectIds(department, departmentIds);

                    StringBuffer ids = new StringBuffer("");
                    boolean hasBefore = false;
                    // hasBefore puts commas only between entries; for example, ids d1 and d2 give
                    // "'d1','d2'".
                    for (String departId : departmentIds)
                    {
                        if (hasBefore)
                            ids.append(",");
                        hasBefore = true;
                        ids.append(quoteId(departId));
                    }

                    // Stored under the where key, which onCreateLoader then reads for non-default
                    // nodes.
                    departmentIdCache.put(bundle.getString("where"), ids);
                    return departmentIdCache;
                }
                else
                {
                    return departmentIdCache;
                }
            }
        }).into(new ResourceTarget<HashMap<String, StringBuffer>>()
        {
            @Override
            public void onResourceReady(HashMap<String, StringBuffer> resource)
            {
                super.onResourceReady(resource);

                // Every node, "default" included, restarts the loader, so onCreateLoader runs
                // again with the new "where".
                if (bundle.getString("where").equals("default"))
                    getActivity().getSupportLoaderManager().restartLoader(43652, bundle, loaderCallbacks);
                else
                {
                    // getActivity() returns null once the fragment is detached; the
                    // NullPointerException that follows is caught and logged here.
                    try
                    {
                        getActivity().getSupportLoaderManager().restartLoader(43652, bundle, loaderCallbacks);
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Wraps the id in single quotes and doubles any inner quote, e.g. O'x becomes 'O''x'; a null
     * id becomes 'null'.
     */
    private static String quoteId(String id)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(id));
    }

    /**
     * 重置缓存Department ids
     */
    public void clearCache()
    {
        // Takes the same lock as the loader and the background build, so a clear never interleaves
        // with them.
        if (departmentIdCache != null)
            synchronized (departmentIdCache)
            {
                departmentIdCache.clear();
            }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The cached id lists belong to this fragment instance and are dropped when it is
        // destroyed.
        clearCache();
    }


    /**
     * 组织架构下节点联系人Loader
     */
    public static class OrgContactCursorLoader extends BaseRawCursorLoader
    {

        /**
         * Runs the given raw SQL with its selection arguments; this fragment passes an empty Uri
         * array.
         */
        public OrgContactCursorLoader(@NonNull Context context, @NonNull Uri[] uris, @NonNull String sql, @Nullable String[] selectionArgs)
        {
            super(context, uris, sql, selectionArgs);
        }

        protected Cursor wrapCursor(Cursor cursor)
        {
            return cursor;
        }

        protected void closeCursor(Cursor cursor)
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        /**
         * The loaded result is the cursor itself, returned unchanged by wrapCursor.
         */
        @Override
        protected Object readCursor(Cursor cursor)
        {
            return wrapCursor(cursor);
        }

        /**
         * Releases a result by closing its cursor through closeCursor, which skips null and
         * already-closed cursors.
         */
        @Override
        protected void releaseResult(Object result)
        {
            closeCursor((Cursor) result);
        }
    }

    public LoaderManager.LoaderCallbacks<Cursor> loaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>()
    {
        // Last node key read by onCreateLoader from the loader arguments.
        String where = "";

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args)
        {
            where = args.getString("where");
            StringBuffer ids = new StringBuffer();
            String sql;

            // Both branches read and fill the cache under the map's lock, which loadDepartment and
            // clearCache share.
            synchronized (departmentIdCache)
            {
                // For "default", the cache key is gid, not the string "default".
                boolean bl = where.equals("default");
                if (bl)
                {
                    //将id缓存
                    if (TextUtils.isEmpty(departmentIdCache.get(gid)))
                    {
                        List<String> dIds = new ArrayList<>();
                        // gid is added first and collectIds is given null as the department, so
                        // the list is never empty when the trailing comma is removed.
                        dIds.add(gid);
                        ((DepartFragment)getFragmentManager().findFragmentByTag("departfragment")).collectIds(null, dIds);

                        // For example, gid g and a collected id c give "'g','c',", and the
                        // lastIndexOf deletion below leaves "'g','c'".
                        for (String departId : dIds)
                            ids.append(quoteId(departId)).append(",");

                        if (!dIds.isEmpty())
                            ids.deleteCharAt(ids.lastIndexOf(","));

                        departmentIdCache.put(gid, ids);
                    }
                    else
                    {
                        ids = departmentIdCache.get(gid);
                    }
                }//处理departmentIdCache中没有该节点的情况，动态拼装id集合
                else
                {
                    // This entry is normally filled by loadDepartment first; when it is missing or
                    // empty, the ids come from DepartmentDao.getAllDescendantIds for that node.
                    ids = departmentIdCache.get(where);
                    if (TextUtils.isEmpty(ids))
                    {
                        boolean notFirst = false;
                        ids = new StringBuffer();
                        List<String> sIds = DepartmentDao.getInstance(getActivity()).getAllDescendantIds(where);
                        for (String departId : sIds)
                        {
                            if (notFirst)
                                ids.append(",");
                            notFirst = true;
                            ids.append(quoteId(departId));
                        }
                        departmentIdCache.put(where, ids);
                    }

                }
            }

            // With no ids, no loader is created: the error is logged and null is returned.
            if (TextUtils.isEmpty(ids))
            {
                JeLog.e(TAG, "departmend ids is null !!!");
                return null;
            }
            else
            {
                // Ids are escaped by quoteId and written straight into the IN list, while only the
                // tenant id is bound to ?. distinct removes duplicate rows produced by the joins,
                // and rows are ordered by department, then by sort order within it.
                sql = "select distinct " +
                        "t1.jid, " +
                        "t1._id, " +
                        "t1.status, " +
                        "t1.sex, " +
                        "t1.name, " +
                        "t4.position, " +
                        "t5.avatar_url, " +
                        "t5.workCell " +
                        "from contacts t1 " +
                        "left join contactvsgroup t2 on t1.jid = t2.jid " +
                        "left join department t3 on t2.gid = t3.id " +
                        "left join positions t4 on t1.jid = t4.jid " +
                        "left join vcards t5 on t1.jid = t5.jid " +
                        "where t3.id in (" + ids.toString() + ") " +
                        "and t4.tid = ? " +
                        "order by t3.sortnum, t2.sortnum;";
                Log.d(TAG, "sql:" + sql);

                return new OrgContactCursorLoader(getActivity(), new Uri[0], sql, new String[]{String.valueOf(tenementId)});
            }
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data)
        {
            onCursorLoaded(loader, data);
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor data)
        {
            // A null or empty cursor shows the empty tip in place of the list; the cursor is still
            // handed to the adapter.
            if (data == null || data.getCount() == 0)
            {
                contactList.setVisibility(View.GONE);
                emptyTips.setVisibility(View.VISIBLE);
            }
            else
            {
                contactList.setVisibility(View.VISIBLE);
                emptyTips.setVisibility(View.GONE);
            }
            adapter.changeCursor(data);
            adapter.setListType("");
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader)
        {
            // Detaches the adapter from the cursor the loader is giving up.
            adapter.changeCursor(null);
        }

    };

    /**
     * The service travels as a binder in the arguments on API 18+ and is set on the fragment
     * directly otherwise; on API 18+ coreService must be non-null, since asBinder is called on it.
     */
    public static OrgContactfragment newInstance(ICoreService coreService, String tenementId, String gid)
    {
        OrgContactfragment fragment = new OrgContactfragment();
        Bundle bundle = new Bundle();
        bundle.putString("tenement_id", tenementId);
        bundle.putString("gid", gid);

        if (Build.VERSION.SDK_INT >= 18)
        {
            bundle.putBinder("core_service", coreService.asBinder());
        }
        else
        {
            fragment.setCoreService(coreService);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

}
