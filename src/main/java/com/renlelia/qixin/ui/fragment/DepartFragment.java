/*
 * Shows a tenant's department hierarchy as a collapsible tree and, when a node is tapped, asks the
 * OrgContactfragment found by tag to load that department. buildTree reads the tenant's
 * departments from DepartmentDao, computes each one's depth by walking parent ids through the map,
 * and adds them to a TreeBuilder in the map's iteration order. The adapter is sized to the maximum
 * depth plus one levels. The core service arrives as a binder in the arguments on API 18 and
 * later, or through setService before that.
 */
package com.renlelia.qixin.ui.fragment;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.service.JeLog;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.adapter.DepartmentTreeAdapter;
import com.renlelia.qixin.ui.adapter.OnNodeClickListener;
import com.renlelia.xyjt.R;

import java.util.List;
import java.util.Map;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeConfigurationException;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

public class DepartFragment extends JeFragment {
    private static final String TAG = DepartFragment.class.getSimpleName();

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_depart, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read before buildTree so tenementId is set. lastSearchId starts as the
        // group id, so a first tap on that same department triggers no search.
        super.onActivityCreated(savedInstanceState);

        if (getArguments() != null) {
            tenementId = getArguments().getString(KEY_TENNEMENT_ID);
            groupId = getArguments().getString(KEY_GROUP_ID);
            lastSearchId = groupId;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                coreService = ICoreService.Stub.asInterface(getArguments().getBinder("core_service"));
            }
        }
        buildTree();

        initViews();
    }

    @Override
    protected void initViews() {
        treeView = (TreeViewList) findView(rootView, R.id.official_tree_list);
        treeAdapter.setOnNodeClickListener(nodeListener);
        treeView.setAdapter(treeAdapter);
        // Collapsing from the null root leaves only the top-level nodes visible.
        treeState.collapseChildren(null);
    }

    private static final String KEY_TENNEMENT_ID = "tenement_id";
    private static final String KEY_GROUP_ID = "gid";

    /**
     * Bundle.putBinder exists only from API 18, so older devices receive the service through
     * setService, which is not stored in the arguments.
     */
    public static DepartFragment newInstance(ICoreService service, String tenementId, String groupId) {
        DepartFragment fragment = new DepartFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TENNEMENT_ID, tenementId);
        bundle.putString(KEY_GROUP_ID, groupId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bundle.putBinder("core_service", service.asBinder());
        } else {
            fragment.setService(service);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    DepartmentTreeAdapter treeAdapter;

    private Department rootDepartment;

    private Map<String, Department> departMap;

    TreeViewList treeView;

    private String groupId = "";

    private String tenementId = "";

    private String lastSearchId = "";

    TreeStateManager<Department> treeState = null;

    private OrgContactfragment orgContactFragment;

    public Refreshable2 listener = null;

    private OnNodeClickListener nodeListener = new OnNodeClickListener() {
        @Override
        public void onNodeClick(View parentView, Object clickedObject, int position) {
            // For a leaf node the adapter is set again, which resets scrolling, so the previous
            // first visible position is restored afterwards.
            TreeNodeInfo selectedNodeInfo = treeState.getNodeInfo((Department) clickedObject);
            if (!selectedNodeInfo.isWithChildren()) {
                int firstVisiblePosition = treeView.getFirstVisiblePosition();
                treeView.setAdapter(treeAdapter);
                treeView.setSelection(firstVisiblePosition);
            }

            String searchWhere = ((Department) selectedNodeInfo.getId()).getID();
            searchDepartment((Department) clickedObject, searchWhere);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // Throws ClassCastException unless the host activity implements Refreshable2.
        if (!(activity instanceof Refreshable2)) {
            throw new ClassCastException();
        }
        listener = (Refreshable2) activity;
        super.onAttach(activity);
    }

    private ICoreService coreService;

    public void setService(ICoreService service) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.coreService = service;
        }
    }

    /**
     * Depth-first and pre-order: it appends the id of every descendant of clickedObject, or of
     * rootDepartment when that is null, each parent before its children, and never the starting
     * node itself. For a root with children A (which has child A1) and B, it gives [A, A1, B]. Any
     * exception is logged and ends the walk with the ids gathered so far.
     */
    public void collectIds(Object clickedObject, List<String> idList) {
        try {
            if (clickedObject == null) {
                for (Department child : treeState.getChildren(rootDepartment)) {
                    idList.add(child.getID());
                    collectIds(child, idList);
                }
            } else {
                for (Department child : treeState.getChildren((Department) clickedObject)) {
                    idList.add(child.getID());
                    collectIds(child, idList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void searchDepartment(Department department, String searchWhere) {
        // Tapping the same department twice in a row runs the search only once, because the id is
        // compared with the last one searched.
        if (lastSearchId.equals(searchWhere)) {
            Log.d(TAG, "no need departmentSearch " + searchWhere);
            return;
        } else {
            lastSearchId = searchWhere;
        }
        if (this.listener != null) {
            this.listener.refresh();
        }

        Bundle args = new Bundle();
        args.putString("where", searchWhere);
        // The fragment is looked up by tag once and then cached. If none is found, only
        // lastSearchId changes and the host is still notified.
        if (orgContactFragment == null) {
            orgContactFragment = (OrgContactfragment) getFragmentManager().findFragmentByTag("orgContactfragment");
        }
        if (orgContactFragment != null) {
            orgContactFragment.loadDepartment(department, args);
        }

    }

    /**
     * Rebuilds the tree from the DAO, reattaches the adapter and click listener, collapses every
     * node, then calls the adapter's clickNode for position 0. Exceptions from that call are
     * logged.
     */
    public void refresh() {
        if (departMap != null) {
            departMap.clear();
        }
        this.buildTree();
        if (treeView != null) {
            treeView.setAdapter(treeAdapter);
        }
        if (treeAdapter != null) {
            treeAdapter.setOnNodeClickListener(nodeListener);
        }


        if (treeState != null) {
            treeState.collapseChildren(null);

            try {
                treeAdapter.clickNode(treeView, treeAdapter.getNodeId(0), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void buildTree() {
        try {
            treeState = new InMemoryTreeStateManager<>();
            TreeBuilder<Department> treeBuilder = new TreeBuilder<>(treeState);

            // Starting at -1 means an empty map gives the adapter 0 levels.
            int maxDepth = -1;
            departMap = DepartmentDao.getInstance(getActivity()).getDepartments(tenementId);
            for (Map.Entry<String, Department> entry : departMap.entrySet()) {
                try {
                    Department department = entry.getValue();
                    int depth = getDepth(department);
                    // When several departments have depth 0, the last one in iteration order
                    // becomes rootDepartment.
                    if (depth == 0) {
                        rootDepartment = department;
                    }
                    maxDepth = Math.max(depth, maxDepth);

                    // TreeBuilder accepts nodes only in depth-first sequence, so each parent must
                    // come before its children in the map's order. A node that throws
                    // TreeConfigurationException is logged and skipped, and the loop goes on.
                    treeBuilder.sequentiallyAddNextNode(department, depth);
                } catch (TreeConfigurationException e) {
                    e.printStackTrace();
                }

            }
            treeAdapter = new DepartmentTreeAdapter(getActivity(), treeState, maxDepth + 1);
        } catch (Exception e) {
            JeLog.stackTrace(TAG, e);
        }

    }

    // Number of ancestors of the department found in the department map
    protected int getDepth(Department department) {
        // With A having no parent in the map, B under A and C under B, a call for C steps to B,
        // then to A, then stops, giving 2.
        int depth = 0;
        while (true) {
            Department parent = departMap.get(department.getParentID());
            if (parent == null) {
                break;
            }
            depth++;

            department = parent;
        }
        return depth;
    }

}
