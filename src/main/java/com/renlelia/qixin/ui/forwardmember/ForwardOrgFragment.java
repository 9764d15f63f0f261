/*
 * Shows the tenant's department tree and the contacts of the chosen department, so a contact's
 * card can be opened. onActivityCreated reads the tenant id from the arguments, resolves the root
 * department and builds the tree in an InMemoryTreeStateManager, running OrgTreeBuildTask in the
 * background when departments exist. Tapping a node collects that department's id plus all
 * descendant ids off the main thread. These are cached as a quoted SQL list in idListCache, keyed
 * by department id, and loader 43652 is then restarted to list contacts in those departments.
 * idListCache is shared between threads and guarded by synchronizing on itself.
 */
package com.renlelia.qixin.ui.forwardmember;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlelia.qixin.JeCursorLoader;
import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IVcardManager;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.ui.ForwardMemberActivity;
import com.renlelia.qixin.ui.MyNameCardActivity;
import com.renlelia.qixin.ui.OfficeVcardActivity;
import com.renlelia.qixin.ui.adapter.ContactListAdapter;
import com.renlelia.qixin.ui.adapter.DepartmentTreeAdapter;
import com.renlelia.qixin.ui.adapter.OnNodeClickListener;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.xyjt.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.util.StringUtils;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class ForwardOrgFragment extends JeFragment {
    private static final String TAG = ForwardOrgFragment.class.getSimpleName();

    private ProgressLayout progressLayout;

    private View officeLayout;


    protected IContactManager contactManager;
    protected ICoreService coreService;
    protected IVcardManager vcardManager;

    /**
     * 组织架构列表页面
     */
    TreeViewList treeViewList;

    /**
     * 用来控制和存储树的各个节点的状态
     */
    TreeStateManager<Department> treeStateManager = null;

    protected ContactListAdapter contactListAdapter;

    /**
     * Maps a department id (or the root id for the default query) to a quoted, comma-separated id
     * list such as 'd1','d2'. It is read on the loader path and written from a background task, so
     * every access locks the map.
     */
    HashMap<String, StringBuffer> idListCache = new HashMap<String, StringBuffer>();

    protected ListView listView;

    private View rootView;

    /**
     * 维护Department的列表
     */
    Map<String, Department> departmentMap;

    /**
     * 树根节点
     */
    Department rootDepartment;


    String tenantId = "";

    private String myJid = "";

    private int forwardFrom;

    String rootDepartmentId = "";

    /**
     * Key of the department whose contacts were last requested. It starts as the root id, so a tap
     * on the root does not reload it.
     */
    private String lastWhere = "";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JeLog.d(TAG, "onCreate");

    }

    @Override
    protected void setupContent() {
        contactListAdapter = new ContactListAdapter(getActivity(), coreService);
        listView.setAdapter(contactListAdapter);

        Bundle extra = new Bundle();
        extra.putString("where", "default");
        // The "default" marker makes onCreateLoader query the root department and all its
        // descendants.
        getLoaderManager().initLoader(43652, extra, contactLoaderCallbacks);

        // Starts the content display only after the adapter and loader are in place, switching off
        // the progress state set in onActivityCreated.
        progressLayout.showContent();
        officeLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initViews() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MobclickAgent.onEvent(getActivity(), "SectionListViewClick");
                Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                // A null or closed cursor means there is no row to read, so the click is ignored.
                if (cursor == null || cursor.isClosed()) {
                    return;
                }
                String jid = cursor.getString(cursor.getColumnIndex("jid"));
                openVcard(jid);
            }
        });
    }

    @Override
    protected void loadData() {
        try {
            coreService = ((ForwardMemberActivity) getActivity()).getCoreService();
            contactManager = coreService.getContactManager();
            vcardManager = coreService.getVcardManager();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 搜索加载器
     */
    private LoaderManager.LoaderCallbacks<Cursor> contactLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        // Holds the key from the latest onCreateLoader call; it is reassigned on every create or
        // restart.
        String where = "";

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
            where = arg.getString("where");
            StringBuffer sb = new StringBuffer();
            synchronized (idListCache) {
                if (where.equals("default")) {
                    // For the default query the root's list is built once and cached. For example,
                    // root R with children A and B, where A has child A1, gives ids R, A, A1, B
                    // and the list 'R','A','A1','B'.
                    if (TextUtils.isEmpty(idListCache.get(rootDepartmentId))) {
                        List<String> ids = new ArrayList<String>();
                        ids.add(rootDepartmentId);
                        collectChildIds(null, ids);
                        for (String current : ids) {
                            sb.append("'").append(current).append("',");
                        }
                        if (!ids.isEmpty()) {
                            // ids always holds the root id, so there is always a trailing comma to
                            // remove here.
                            sb.deleteCharAt(sb.lastIndexOf(","));
                        }
                        idListCache.put(rootDepartmentId, sb);
                    } else {
                        sb = idListCache.get(rootDepartmentId);
                    }
                } else {
                    // Any other key must already be cached by loadDepartment's background task
                    // before the restart that reaches here.
                    sb = idListCache.get(where);
                }
            }

            // Joins each contact to its department membership, position and vcard. It keeps only
            // departments in the id list and positions for this tenant, then orders by department
            // and then member sort number. distinct drops identical rows repeated by the joins.
            final String queryUserSql = "select distinct " + "t1.jid, " + "t1._id, " + "t1.status, " + "t1.sex, " + "t1.name, " + "t4.position, " + "t5.avatar_url, " + "t5.workCell " + "from contacts t1 " + "left join contactvsgroup t2 on t1.jid = t2.jid " + "left join department t3 on t2.gid = t3.id " + "left join positions t4 on t1.jid = t4.jid " + "left join vcards t5 on t1.jid = t5.jid " + "where " + "t3.id " + "in (" + sb.toString() + ") " + "and " + "t4.tid = ? " + "order by " + "t3.sortnum, " + "t2.sortnum;";
            // tenant id is bound as an argument instead of being pasted into the SQL
            final String[] queryUserArgs = {String.valueOf(tenantId)};
            return new JeCursorLoader(getActivity()) {
                @Override
                protected Cursor loadCursor() {
                    // loadCursor runs the raw query against the user database each time this
                    // loader loads.
                    return UserDataProvider.getHelperInstance(getActivity()).getDatabase().rawQuery(queryUserSql, queryUserArgs);
                }
            };
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            onCursorLoaded(loader, data);
        }

        public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
            // changeCursor replaces the list's cursor; reset passes null so the old one is no
            // longer used.
            contactListAdapter.changeCursor(cursor);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            contactListAdapter.changeCursor(null);
        }
    };


    /**
     * 收集子节点的id
     *
     * @param node     父节点
     * @param childIds 收集到父节点下得子节点的id
     */
    public void collectChildIds(Object node, List<String> childIds) {
        // Walks the tree depth first, appending each child before its own descendants; a null node
        // starts from rootDepartment. An exception inside one call is printed and ends only that
        // call's loop, keeping the ids already added.
        try {
            if (node == null) {
                for (Department dep : treeStateManager.getChildren(rootDepartment)) {
                    childIds.add(dep.getID());
                    collectChildIds(dep, childIds);
                }
            } else {
                for (Department dep : treeStateManager.getChildren((Department) node)) {
                    childIds.add(dep.getID());
                    collectChildIds(dep, childIds);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are looked up once here and kept in fields for later lifecycle methods.
        rootView = inflater.inflate(R.layout.fragment_contact_office, null);

        officeLayout = findViewIn(rootView, R.id.contact_office_layout);

        treeViewList = (TreeViewList) findViewIn(rootView, R.id.official_tree_list);

        progressLayout = (ProgressLayout) findViewIn(rootView, R.id.progress_layout);

        listView = (ListView) findViewIn(rootView, R.id.sectionList);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated called");

        // The arguments must carry tid, my_jid and forward_from. The tenant id picks the root
        // department and later binds the contact query.
        tenantId = getArguments().getString("tid");
        myJid = getArguments().getString("my_jid");
        forwardFrom = getArguments().getInt("forward_from");
        rootDepartmentId = DepartmentDao.getInstance(getActivity()).getRootDepartmentId(tenantId);
        lastWhere = rootDepartmentId;

        // Starts in the loading state, with progress visible and the office layout hidden;
        // setupContent switches both back.
        progressLayout.showProgress();
        officeLayout.setVisibility(View.GONE);

        loadData();
        setupTree();
        initViews();
    }

    /**
     * 建立组织结构树
     */
    private void setupTree() {
        try {
            // A fresh state manager is made on each call, so a rebuild after onActivityResult
            // starts from an empty tree.
            treeStateManager = new InMemoryTreeStateManager<Department>();
            new TreeBuilder<Department>(treeStateManager);
            departmentMap = DepartmentDao.getInstance(getActivity()).getDepartments(tenantId);
            // With departments, OrgTreeBuildTask builds the tree off the main thread on a new
            // cached thread pool. With none, the office layout stays hidden and an adapter over
            // the empty tree is set so the list still has one.
            if (departmentMap != null && !departmentMap.isEmpty()) {
                buildTask = new OrgTreeBuildTask(ForwardOrgFragment.this);
                buildTask.executeOnExecutor(Executors.newCachedThreadPool());

            } else {
                officeLayout.setVisibility(View.GONE);
                departmentTreeAdapter = new DepartmentTreeAdapter(getActivity(), treeStateManager, 0);
                departmentTreeAdapter.setOnNodeClickListener(nodeClickListener);
                treeViewList.setAdapter(departmentTreeAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private OrgTreeBuildTask buildTask;

    DepartmentTreeAdapter departmentTreeAdapter;

    protected int getDepth(Department department) {
        // Counts ancestors found in departmentMap. For example, C whose parent is B, whose parent
        // is A, whose parent is not in the map, gives 2.
        int result = 0;
        Department parent = department;
        while ((parent = departmentMap.get(parent.getParentID())) != null) {
            result++;
        }
        return result;
    }

    OnNodeClickListener nodeClickListener = new OnNodeClickListener() {
        @Override
        public void onNodeClick(View v, Object node, int depth) {
            TreeNodeInfo<Department> nc = treeStateManager.getNodeInfo((Department) node);
            // For a node without children the adapter is set again and the first visible position
            // restored, redrawing the list without losing its scroll position.
            if (!nc.isWithChildren()) {
                int index = treeViewList.getFirstVisiblePosition();
                treeViewList.setAdapter(departmentTreeAdapter);
                treeViewList.setSelection(index);
            }
            // The node's own department id becomes both the loader key and the cache key.
            String where = ((Department) nc.getId()).getID();
            loadDepartment((Department) node, where);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult resquestCode: " + requestCode + ", resultCode: " + resultCode);
        switch (requestCode) {
            // Only request 1 with result 1 rebuilds the tree and shows the office layout; other
            // codes are ignored.
            case 1:
                switch (resultCode) {
                    case 1:
                        officeLayout.setVisibility(View.VISIBLE);
                        setupTree();
                        break;

                    default:
                        break;
                }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy called");
        // Clears the department map and id cache and destroys loader 43652, so no cached lists or
        // cursors survive the fragment.
        if (departmentMap != null) {
            departmentMap.clear();
            departmentMap = null;
        }
        clearIdCache();
        getLoaderManager().destroyLoader(43652);
    }

    private void loadDepartment(final Department department, final String where) {
        final Bundle bundle = new Bundle();
        bundle.putString("where", where);
        // Keys containing "friend" skip the id collection and restart the loader straight away
        // with that key.
        if (where.contains("friend")) {
            getLoaderManager().restartLoader(43652, bundle, contactLoaderCallbacks);
        } else {
            // Repeated taps on the same department are ignored, so only a change of department
            // triggers a new query.
            if (lastWhere.equals(where)) {
                Log.d(TAG, "no need departmentSearch " + where);
                return;
            }
            lastWhere = where;
            ThreadSupport.get(getActivity()).submit("async_forward_department", new ResultProvider<HashMap<String, StringBuffer>>() {

                @Override
                public HashMap<String, StringBuffer> load() {
                    synchronized (idListCache) {
                        // A list already cached for this key is reused. The lock is released
                        // before collecting, so the tree walk does not block other cache users.
                        if (!TextUtils.isEmpty(idListCache.get(bundle.getString("where")))) {
                            return idListCache;
                        }
                    }
                    List<String> departmentIds = new ArrayList<String>();
                    departmentIds.add(bundle.getString("where"));
                    collectChildIds(department, departmentIds);
                    StringBuffer sb = new StringBuffer("");
                    boolean appendSep = false;
                    // The separator goes before every id but the first, so ids D and D1 give
                    // 'D','D1'.
                    for (String id : departmentIds) {
                        if (appendSep) {
                            sb.append(",");
                        } else {
                            appendSep = true;
                        }
                        sb.append("'").append(id).append("'");
                    }
                    synchronized (idListCache) {
                        idListCache.put(bundle.getString("where"), sb);
                    }
                    return idListCache;
                }
            }).into(new ResourceTarget<HashMap<String, StringBuffer>>() {
                @Override
                public void onResourceReady(HashMap<String, StringBuffer> resource) {
                    super.onResourceReady(resource);
                    // Runs once the list is cached, so onCreateLoader finds it under the same key.
                    restartContactLoader(bundle);
                }
            });
        }
    }

    private void restartContactLoader(Bundle args) {
        if (contactLoaderCallbacks != null) {
            getLoaderManager().restartLoader(43652, args, contactLoaderCallbacks);
        }
    }

    private void openVcard(String selectedJid) {
        Intent intent = null;
        String jid = null;
        try {
            // Both addresses are reduced to bare form, dropping any resource, so user@host/phone
            // matches user@host. The user's own card opens MyNameCardActivity; anyone else's opens
            // OfficeVcardActivity.
            jid = StringUtils.parseBareAddress(coreService.getXmppConnection().getXmppUser());
            if (StringUtils.parseBareAddress(selectedJid).equals(jid)) {
                intent = new Intent(getActivity(), MyNameCardActivity.class);

            } else {
                intent = new Intent(getActivity(), OfficeVcardActivity.class);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // If the remote call failed, no intent was built and nothing is opened.
        if (intent == null) {
            return;
        }
        intent.putExtra("jid", selectedJid);
        startActivity(intent);
    }

    /**
     * clear cached department children keys
     */
    public void clearIdCache() {
        // Locking makes the clear wait for any background task that is reading or writing the
        // cache.
        if (idListCache != null) {
            synchronized (idListCache) {
                idListCache.clear();
            }
        }
    }
}
