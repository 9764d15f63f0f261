package com.renlelia.qixin.ui.pickmember;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.providers.DepartmentDao;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.providers.VcardStore;
import com.renlelia.qixin.service.Department;
import com.renlelia.qixin.service.PickContact;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.IContactManager;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.threadsupport.ThreadSupport;
import com.renlelia.qixin.ui.adapter.DepartmentTreeAdapter;
import com.renlelia.qixin.ui.adapter.OnNodeClickListener;
import com.renlelia.qixin.ui.dialog.DoingDialog;
import com.renlelia.qixin.ui.widget.ProgressLayout;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import pl.polidea.treeview.InMemoryTreeStateManager;
import pl.polidea.treeview.TreeStateManager;
import pl.polidea.treeview.TreeViewList;

/**
 * Lists organization contacts under a department tree. It registers itself as the host activity's
 * callback and forwards picks to the activity's PickSelectionListener.
 */
public class PickOrgContactFragment extends JeFragment implements
		PickSelectionListener {

	protected static final String TAG = PickOrgContactFragment.class.getSimpleName();

	private ListView sectionList;
	private LinearLayout checkLayout;
	CheckBox selectAllCheckbox;
	private View rootView;
	PickSelectionListener listener;
	DoingDialog doingDialog;

	/**
	 * Copy-on-write, because background loaders clear and refill this list while the UI thread
	 * iterates it. Each iteration sees a stable snapshot.
	 */
	List<Vcard> contacts = new CopyOnWriteArrayList<Vcard>();

	IContactManager contactManager;
	ICoreService coreService;
	private int pickType = -1;
	private String tid = "";
	private String myJid = "";
	private String defaultDepartmentId = "";
	private String lastSearchKey = "";
	boolean maxReached = false;
	PickOrgContactAdapter memberAdapter;

	private LoaderManager.LoaderCallbacks<List<Vcard>> memberLoaderCallbacks;
	View contactOfficeLayout;
	ProgressLayout progressLayout;

	Map<String, Department> departmentMap;
	Department rootDepartment;
	TreeStateManager<Department> treeStateManager = null;
	TreeViewList treeList;
	DepartmentTreeAdapter treeAdapter;

	/**
	 * Holds the ids whose contacts are shown after a department click. It must be assigned before
	 * loadContacts runs with any key other than "all" or "default".
	 */
	List<String> departmentIds = new CopyOnWriteArrayList<String>();
	/**
	 * Maps a clicked department id to that id plus every id collected under it, so a repeated
	 * click skips the tree walk. Filled from background tasks.
	 */
	HashMap<String, List<String>> departmentIdCache = new HashMap<String, List<String>>();

	@Override
	protected void initServices() {
		coreService = ((PickMemberActivity) getActivity()).getCoreService();
		try {
			contactManager = coreService.getContactManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    @Override
	protected void initViews() {
		treeList = (TreeViewList) findView(getView(), R.id.official_tree_list);

		// Needs treeAdapter, treeStateManager and memberAdapter to exist already. It is called
		// only from onLoadFinished, after they are built.
		treeAdapter.setOnNodeClickListener(treeNodeListener);
		treeList.setAdapter(treeAdapter);
		treeStateManager.collapseChildren(null);

		sectionList = (ListView) findView(getView(), R.id.sectionList);
		sectionList.setAdapter(memberAdapter);
		checkLayout = (LinearLayout) findView(getView(), R.id.check_layout);
		selectAllCheckbox = (CheckBox) findView(getView(), R.id.select_all_checkbox);
		// The select-all row shows only when the listener accepts neither pick type. It is hidden
		// again when there are no departments.
		if (!listener.isSelectable(300)
				&& !listener.isSelectable(304)) {
			checkLayout.setVisibility(View.VISIBLE);
		}

		if (departmentMap == null || departmentMap.isEmpty()) {
			checkLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindListeners() {
		sectionList.setOnTouchListener(new PickOrgContactFragment$1(this));
		checkLayout.setOnClickListener(new PickOrgContactFragment$2(this));
		// the listener needs to execute contact related logic, so it is
		// executed in a separate thread.
		selectAllCheckbox.setOnCheckedChangeListener(new PickOrgContactFragment$3(this));
		// The checkbox is set after its listener is attached. That listener ignores changes while
		// the box is not pressed, so this setting does not touch the pick list.
		updateSelectAllState();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement PickSelectionListener. Anything else fails at attach
		// time.
		if (!(context instanceof PickSelectionListener)) {
			throw new ClassCastException(context.toString()
					+ " must implement PickMemberListener");

		}
		listener = (PickSelectionListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_contact_office, null);

		progressLayout = (ProgressLayout) findView(rootView, R.id.progress_layout);
		contactOfficeLayout = findView(rootView, R.id.contact_office_layout);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((PickMemberActivity) getActivity()).setCallback(this);
		initServices();
		Bundle args = getArguments();
		// Arguments "tid", "my_jid" and "pick_type" are required. Without a bundle this line
		// throws.
		tid = args.getString("tid");
		myJid = args.getString("my_jid");
		pickType = args.getInt("pick_type");
		defaultDepartmentId = DepartmentDao.getInstance(getActivity()).getRootDepartmentId(tid);
		// Starts at the root id, so a first click on the root department does not repeat the
		// "default" load.
		lastSearchKey = defaultDepartmentId;
		Log.d(TAG, "onActivityCreated: " + defaultDepartmentId);

		loadDepartments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		destroyMemberLoader();
		if (departmentIdCache != null) {
			departmentIdCache.clear();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void loadDepartments() {
		try {
			departmentMap = DepartmentDao.getInstance(getActivity()).getDepartments(tid);
			// A fresh state manager for each call. The member loader builds the tree into this
			// instance.
			treeStateManager = new InMemoryTreeStateManager<>();
			if(departmentMap != null && !departmentMap.isEmpty()) {
				startMemberLoader();
			} else {
				// With no departments the loader never starts, so initViews and bindListeners
				// never run.
				contactOfficeLayout.setVisibility(View.GONE);
				treeAdapter = new DepartmentTreeAdapter(getActivity(),
						treeStateManager, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void destroyMemberLoader() {
		getLoaderManager().destroyLoader(R.id.member_loader_id);
	}


	private void startMemberLoader() {
		// Only the first call starts the loader. Later calls do nothing.
		if(memberLoaderCallbacks == null) {
			memberLoaderCallbacks = new PickOrgContactFragment$4(this);

			progressLayout.showProgress();
			getLoaderManager().initLoader(R.id.member_loader_id, null,
					memberLoaderCallbacks);
		}
	}


	// Number of ancestors of the department in the department map.
	protected int getDepartmentLevel(Department department) {
		// Example: a department whose parent id is not in the map is level 0, and its child is
		// level 1. Parent links must not form a cycle, or this never returns.
		int depth = 0;
		while (true) {
			Department parent = departmentMap.get(department.getParentID());
			if (parent == null) {
				break;
			}
			depth++;
			department = parent;
		}
		return depth;
	}

	@Override
	public void onListUpdated() {
	}

	@Override
	public boolean isSelectable(int pickType) {
		return false;
	}

	// Syncs the select-all checkbox with the picked state of the listed contacts.
	// A contact that is not picked yet keeps the checkbox clickable.
	final void updateSelectAllState() {
		// With no contacts, the box ends up checked and not clickable.
		boolean isAllChecked = true;
		boolean exisitClickable = false;
		try {
			for (Vcard contact : contacts) {
				PickContact pickContact = contactManager.getPickList()
						.getContactByJid(contact.getJid());
				if (pickContact == null) {
					isAllChecked = false;
					exisitClickable = true;
					break;
				}
				// Everyone is picked so far, but one editable pick keeps the box clickable. If no
				// pick is editable, the box is checked, disabled and drawn with checked_p.
				if(pickContact.isEditable()){
					exisitClickable = true;
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		selectAllCheckbox.setChecked(isAllChecked);
		int resId = exisitClickable ? R.drawable.checkbox_bg : R.drawable.checked_p;
		selectAllCheckbox.setClickable(exisitClickable);
        checkLayout.setClickable(exisitClickable);
        selectAllCheckbox.setButtonDrawable(resId);
	}


	@Override
	public void onContactChecked(String jid, boolean checked) {
	}

	@Override
	public synchronized void onDataLoaded() {
		updateSelectAllState();
		Log.d(TAG, "refreshListViews " + contacts.size());
		if(memberAdapter != null) {
			memberAdapter.setDataSource(contacts);
			memberAdapter.notifyDataSetChanged();
		}

		if (!listener.isSelectable(300) && !listener.isSelectable(304)
				&& !contacts.isEmpty()) {
			checkLayout.setVisibility(View.VISIBLE);
		} else {
			checkLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAllChecked(boolean isChecked) {
		maxReached = isChecked;
		if(memberAdapter != null) {
			memberAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void refreshSelection() {}

	void loadContacts(String departmentId) {
		// Runs on background threads. "all" loads every contact, "default" loads the root
		// department and the ids collected under it, and any other key uses departmentIds.
		if(contacts != null) {
			contacts.clear();
		}

		try {
			if(departmentId.equals("all")) {
				contacts.addAll(VcardHelper.getInstance(getActivity()).getContacts());
			} else if(departmentId.equals("default")){
				List<String> ids = new ArrayList<>();
				ids.add(defaultDepartmentId);
				// A null start walks from rootDepartment. The result is cached under the root id.
				collectChildDepartmentIds(null, ids);
				departmentIdCache.put(defaultDepartmentId, ids);
				contacts.addAll(VcardHelper.getInstance(getActivity()).getContactsByGids(false, myJid, ids));
			} else {
				contacts.addAll(VcardHelper.getInstance(getActivity()).getContactsByGids(false, myJid, departmentIds));
			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Walks the tree state manager from the given department, or from the root when null. Each
	 * returned department's id is appended before recursing into it. An exception stops the walk
	 * and leaves a partial list.
	 */
	public void collectChildDepartmentIds(Object department, List<String> list) {
		try {
			if (department == null) {
				List<Department> departments = treeStateManager.getChildren(rootDepartment);
				for (Department d : departments) {
					list.add(d.getID());
					collectChildDepartmentIds(d, list);
				}
			} else {
				List<Department> departments = treeStateManager.getChildren((Department) department);
				for (Department d : departments) {
					list.add(d.getID());
					collectChildDepartmentIds(d, list);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private OnNodeClickListener treeNodeListener = new PickOrgContactFragment$5(this);

	public void searchDepartment(final Department department,final String key) {
		// A repeated key does nothing. Keys start as the root id.
		if(lastSearchKey.equals(key)) {
			Log.d(TAG, "no need departmentSearch " + key);
			return;
		}
		lastSearchKey = key;
		Log.d(TAG, "departmentSearch " + key);
		// Friend keys load synchronously on the calling thread. Other keys load on ThreadSupport,
		// and $6 then refreshes the UI.
		if(key.contains("friend")) {
			if(contacts != null) {
				contacts.clear();
			}
			contacts.addAll(VcardStore.getInstance(getActivity()).getFriendVcards());
			onDataLoaded();
		} else {
			ThreadSupport.get(getActivity()).submit("departmentSearch", new PickOrgContactFragment$7(this, key, department))
					.into(new PickOrgContactFragment$6(this));
		}
	}
}
