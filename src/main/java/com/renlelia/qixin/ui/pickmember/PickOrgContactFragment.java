/*
 * Shows an organisation's department tree beside a list of contacts, and lets the user add the
 * listed contacts to a shared pick list or remove them from it. Once the host activity is created,
 * the fragment reads the department map for the tid argument. A MemberLoader then builds the tree
 * and loads the default department's contacts in the background, and onLoadFinished creates both
 * adapters before calling initViews and bindListeners. Clicking a department resolves its id plus
 * every descendant id, caches that list, reloads contacts and refreshes through onDataLoaded. The
 * contacts list, departmentIds and departmentIdCache are refilled by loaders, ThreadSupport jobs
 * and an AsyncTask, and are read by the UI.
 */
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
import android.view.MotionEvent;
import com.renlelia.qixin.utils.ChatHelper;
import android.widget.CompoundButton;
import com.umeng.analytics.MobclickAgent;
import android.os.AsyncTask;
import android.net.Uri;
import android.support.v4.content.Loader;
import pl.polidea.treeview.TreeNodeInfo;
import com.renlelia.qixin.threadsupport.task.ResourceTarget;
import com.renlelia.qixin.threadsupport.core.ResultProvider;
import android.support.annotation.NonNull;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import java.util.Iterator;
import pl.polidea.treeview.TreeBuilder;
import pl.polidea.treeview.TreeConfigurationException;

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
	 * Contacts currently shown; loadContacts and searchDepartment clear and refill it in place.
	 * The copy-on-write list lets the adapter and the select-all loops iterate a stable snapshot
	 * while it is refilled.
	 */
	List<Vcard> contacts = new CopyOnWriteArrayList<Vcard>();

	IContactManager contactManager;
	ICoreService coreService;
	/**
	 * Read from the pick_type argument in onActivityCreated; -1 until then.
	 */
	private int pickType = -1;
	private String tid = "";
	private String myJid = "";
	private String defaultDepartmentId = "";
	/**
	 * Key of the last department search. It starts as the root department id, so a first click on
	 * that department is skipped because its default contacts are already loaded.
	 */
	private String lastSearchKey = "";
	/**
	 * Set by onAllChecked, which then notifies the member adapter.
	 */
	boolean maxReached = false;
	PickOrgContactAdapter memberAdapter;

	private LoaderManager.LoaderCallbacks<List<Vcard>> memberLoaderCallbacks;
	View contactOfficeLayout;
	ProgressLayout progressLayout;

	/**
	 * Departments of the tid keyed by id. getDepartmentLevel climbs parent ids through it, so a
	 * parent id missing from the map ends the climb.
	 */
	Map<String, Department> departmentMap;
	Department rootDepartment;
	/**
	 * Recreated by every loadDepartments call. MemberLoader fills it through a TreeBuilder, and
	 * the tree adapter and collectChildDepartmentIds read it.
	 */
	TreeStateManager<Department> treeStateManager = null;
	TreeViewList treeList;
	DepartmentTreeAdapter treeAdapter;

	/**
	 * Ids of the last resolved department and its descendants. loadContacts uses them for any key
	 * other than "all" and "default", so they must be set before that call.
	 */
	List<String> departmentIds = new CopyOnWriteArrayList<String>();
	/**
	 * Maps a department id to the list holding that id and all its descendant ids, so repeat
	 * clicks skip the tree walk; cleared in onDestroy.
	 */
	HashMap<String, List<String>> departmentIdCache = new HashMap<String, List<String>>();

	@Override
	protected void initServices() {
		// The fragment must be hosted by PickMemberActivity. On RemoteException the stack trace is
		// printed and contactManager stays unset.
		coreService = ((PickMemberActivity) getActivity()).getCoreService();
		try {
			contactManager = coreService.getContactManager();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

    @Override
	protected void initViews() {
		// Called from onLoadFinished after treeAdapter and memberAdapter exist; both are used here
		// without a null check.
		treeList = (TreeViewList) findView(getView(), R.id.official_tree_list);

		treeAdapter.setOnNodeClickListener(treeNodeListener);
		treeList.setAdapter(treeAdapter);
		// Passing null collapses from the top of the tree, so it starts collapsed.
		treeStateManager.collapseChildren(null);

		sectionList = (ListView) findView(getView(), R.id.sectionList);
		sectionList.setAdapter(memberAdapter);
		checkLayout = (LinearLayout) findView(getView(), R.id.check_layout);
		selectAllCheckbox = (CheckBox) findView(getView(), R.id.select_all_checkbox);
		// The select-all row is shown only when the host reports neither 300 nor 304 as
		// selectable.
		if (!listener.isSelectable(300)
				&& !listener.isSelectable(304)) {
			checkLayout.setVisibility(View.VISIBLE);
		}

		// An empty or absent department map hides the row whatever the host reports.
		if (departmentMap == null || departmentMap.isEmpty()) {
			checkLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void bindListeners() {
		// Hides the soft keyboard on any touch of the contact list.
		sectionList.setOnTouchListener(new HideKeyboardTouch(this));
		checkLayout.setOnClickListener(new SelectAllRowClick(this));
		// the listener needs to execute contact related logic, so it is
		// executed in a separate thread.
		selectAllCheckbox.setOnCheckedChangeListener(new SelectAllCheckedChange(this));
		// Applies the current picked state once the listeners are in place.
		updateSelectAllState();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement PickSelectionListener, because initViews, onDataLoaded and
		// SelectAllTask call it.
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
		// Inflated without a parent and returned as the fragment's view; the progress and content
		// layouts are looked up from it.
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
		tid = args.getString("tid");
		myJid = args.getString("my_jid");
		pickType = args.getInt("pick_type");
		// Root department of the tid; the "default" key in loadContacts starts from this id.
		defaultDepartmentId = DepartmentDao.getInstance(getActivity()).getRootDepartmentId(tid);
		lastSearchKey = defaultDepartmentId;
		Log.d(TAG, "onActivityCreated: " + defaultDepartmentId);

		loadDepartments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Tears down the member loader and drops the cached department id lists.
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
			// Any exception in this block, including from the DAO, is printed and leaves the
			// screen as it is.
			departmentMap = DepartmentDao.getInstance(getActivity()).getDepartments(tid);
			treeStateManager = new InMemoryTreeStateManager<>();
			// With no departments no loader runs; the tree adapter is built with 0 levels and the
			// content layout is hidden.
			if(departmentMap != null && !departmentMap.isEmpty()) {
				startMemberLoader();
			} else {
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
		// Callbacks are created once, so repeated calls neither reinitialise the loader nor show
		// progress again. Progress stays up until onLoadFinished shows the content.
		if(memberLoaderCallbacks == null) {
			memberLoaderCallbacks = new MemberLoaderCallbacks(this);

			progressLayout.showProgress();
			getLoaderManager().initLoader(R.id.member_loader_id, null,
					memberLoaderCallbacks);
		}
	}


	// Number of ancestors of the department in the department map.
	protected int getDepartmentLevel(Department department) {
		int depth = 0;
		while (true) {
			// Say R's parent id is not in the map, B sits under R and D under B. Then D climbs D
			// to B to R and stops, returning 2, while R returns 0.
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
		// This fragment reports no pick type as selectable; visibility decisions use the host
		// listener instead.
		return false;
	}

	// Syncs the select-all checkbox with the picked state of the listed contacts.
	// A contact that is not picked yet keeps the checkbox clickable.
	final void updateSelectAllState() {
		// Starts as checked and not clickable. An empty contact list therefore leaves the box
		// checked with the checked_p drawable, and both box and row unclickable.
		boolean isAllChecked = true;
		boolean exisitClickable = false;
		try {
			for (Vcard contact : contacts) {
				PickContact pickContact = contactManager.getPickList()
						.getContactByJid(contact.getJid());
				// One unpicked contact is enough: the box is unchecked and clickable, and the loop
				// stops.
				if (pickContact == null) {
					isAllChecked = false;
					exisitClickable = true;
					break;
				}
				// A picked contact that is still editable keeps the box clickable. For example,
				// two picked contacts with one editable give checked and clickable.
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
		// memberAdapter is null until onLoadFinished; before then only the select-all state is
		// updated.
		if(memberAdapter != null) {
			memberAdapter.setDataSource(contacts);
			memberAdapter.notifyDataSetChanged();
		}

		// Unlike initViews, this also hides the row when no contacts are listed.
		if (!listener.isSelectable(300) && !listener.isSelectable(304)
				&& !contacts.isEmpty()) {
			checkLayout.setVisibility(View.VISIBLE);
		} else {
			checkLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAllChecked(boolean isChecked) {
		// Stores the flag and redraws the rows; nothing is added to or removed from the pick list
		// here.
		maxReached = isChecked;
		if(memberAdapter != null) {
			memberAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public void refreshSelection() {}

	/**
	 * Replaces contacts in place. "all" takes every contact, "default" takes the root department
	 * plus every department under the tree's top, and any other value takes the ids in
	 * departmentIds.
	 */
	void loadContacts(String departmentId) {
		if(contacts != null) {
			contacts.clear();
		}

		try {
			if(departmentId.equals("all")) {
				contacts.addAll(VcardHelper.getInstance(getActivity()).getContacts());
			} else if(departmentId.equals("default")){
				List<String> ids = new ArrayList<>();
				ids.add(defaultDepartmentId);
				// A null start walks from the children of the rootDepartment field.
				collectChildDepartmentIds(null, ids);
				// Cached under the root id, so a later search for that id reuses this list.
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
	 * Appends descendant ids depth-first, each parent before its children. With start X having
	 * children B and C, and D under B, the list [X] becomes [X, B, D, C]. Exceptions are printed
	 * and the list keeps what was already added.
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

	private OnNodeClickListener treeNodeListener = new DepartmentNodeClick(this);

	public void searchDepartment(final Department department,final String key) {
		// Repeating the last key does nothing, so clicking the same department twice does not
		// reload.
		if(lastSearchKey.equals(key)) {
			Log.d(TAG, "no need departmentSearch " + key);
			return;
		}
		lastSearchKey = key;
		Log.d(TAG, "departmentSearch " + key);
		// Friend keys load synchronously on the calling thread. Other keys load on ThreadSupport,
		// and DepartmentSearchDone then refreshes the UI.
		if(key.contains("friend")) {
			if(contacts != null) {
				contacts.clear();
			}
			contacts.addAll(VcardStore.getInstance(getActivity()).getFriendVcards());
			onDataLoaded();
		} else {
			ThreadSupport.get(getActivity()).submit("departmentSearch", new DepartmentSearch(this, key, department))
					.into(new DepartmentSearchDone(this));
		}
	}

	static class HideKeyboardTouch implements View.OnTouchListener {
	    final PickOrgContactFragment fragment;

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        ChatHelper.hideSoftInputForActivity((Context) fragment.getActivity());
	        // Returning false lets the list still scroll and handle clicks.
	        return false;
	    }

	    HideKeyboardTouch(PickOrgContactFragment pickOrgContactFragment) {
	        fragment = pickOrgContactFragment;
	    }
	}

	static class SelectAllRowClick implements View.OnClickListener {
	    final PickOrgContactFragment fragment;

	    @Override
	    public void onClick(View v) {
	        // Pressed is set around the toggle because SelectAllCheckedChange starts the bulk task
	        // only while the box reports pressed. A tap on the row therefore acts like a tap on
	        // the box.
	        fragment.selectAllCheckbox.setPressed(true);
	        if (fragment.selectAllCheckbox.isChecked()) {
	            fragment.selectAllCheckbox.setChecked(false);
	        } else {
	            fragment.selectAllCheckbox.setChecked(true);
	        }
	        fragment.selectAllCheckbox.setPressed(false);
	    }

	    SelectAllRowClick(PickOrgContactFragment pickOrgContactFragment) {
	        fragment = pickOrgContactFragment;
	    }
	}

	static class SelectAllCheckedChange implements CompoundButton.OnCheckedChangeListener {
	    final PickOrgContactFragment fragment;

	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
	        // Logs an analytics event on every change, including programmatic ones.
	        MobclickAgent.onEvent(buttonView.getContext(), "mCheckBoxLayout");
	        // Changes made while the box is not pressed, such as setChecked from
	        // updateSelectAllState, only update the display and start no task.
	        if (fragment.selectAllCheckbox.isPressed()) {
	            new SelectAllTask(this, isChecked).execute(new Boolean[0]);
	        }
	    }

	    SelectAllCheckedChange(PickOrgContactFragment pickOrgContactFragment) {
	        fragment = pickOrgContactFragment;
	    }

		/**
		 * Adds or removes every listed contact on the pick list off the UI thread, while a
		 * DoingDialog is shown.
		 */
		static class SelectAllTask extends AsyncTask<Boolean, Void, Boolean> {
		    final SelectAllCheckedChange checkedListener;
		    final boolean isChecked;

		    SelectAllTask(SelectAllCheckedChange checkedListener, boolean z) {
		        this.checkedListener = checkedListener;
		        isChecked = z;
		    }

		    @Override
		    protected void onPreExecute() {
		        checkedListener.fragment.doingDialog = new DoingDialog();
		        checkedListener.fragment.doingDialog.setTitle(checkedListener.fragment.getActivity().getResources().getString(R.string.select_all));
		        checkedListener.fragment.doingDialog.setTip(checkedListener.fragment.getActivity().getResources().getString(R.string.make_conferenceing));
		        // Kept in the fragment's doingDialog field so onPostExecute can dismiss it.
		        checkedListener.fragment.doingDialog.show(checkedListener.fragment.getChildFragmentManager(), "DoingDialog");
		    }

		    @Override
		    protected Boolean doInBackground(Boolean... isAllChecked) {
		        try {
		            // The picked jids are read once before the loop; contacts already picked keep
		            // their existing PickContact.
		            List<String> pickedContacts = checkedListener.fragment.contactManager.getPickList().getAllPickedJids();
		            for (Vcard contact : checkedListener.fragment.contacts) {
		                String jid = contact.getJid();
		                if (isChecked) {
		                    if (!pickedContacts.contains(jid)) {
		                        checkedListener.fragment.contactManager.getPickList().addPickedContactAnyway(new PickContact(jid, true));
		                    }
		                } else {
		                    // Unchecking calls removeEditablePickedContact for every listed
		                    // contact, picked or not.
		                    checkedListener.fragment.contactManager.getPickList().removeEditablePickedContact(jid);
		                }
		            }
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
		        // Runs on the background thread with the literal jid "all", after the loop and
		        // even if it ended on a RemoteException.
		        checkedListener.fragment.listener.onContactChecked("all", isChecked);
		        return Boolean.valueOf(true);
		    }

		    @Override
		    protected void onPostExecute(Boolean isOk) {
		        // Back on the UI thread, the host and the rows are refreshed before the dialog
		        // closes.
		        checkedListener.fragment.listener.refreshSelection();
		        checkedListener.fragment.memberAdapter.notifyDataSetChanged();
		        if (checkedListener.fragment.doingDialog != null) {
		            // Allowing state loss lets the dismissal go through even if the activity has
		            // already saved its state.
		            checkedListener.fragment.doingDialog.dismissAllowingStateLoss();
		        }
		    }
		}
	}

	static class MemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Vcard>> {
	    final PickOrgContactFragment fragment;

	    @Override
	    public void onLoadFinished(Loader<List<Vcard>> loader, List<Vcard> members) {
	        // The members argument is not read; the adapter is built on fragment.contacts, which
	        // the loader filled in place.
	        fragment.progressLayout.showContent();
	        fragment.contactOfficeLayout.setVisibility(View.VISIBLE);
	        // Levels are maxDepth plus one, so departments at depths 0 to 2 give an adapter of 3
	        // levels.
	        fragment.treeAdapter = new DepartmentTreeAdapter(fragment.getActivity(),
	                fragment.treeStateManager, ((MemberLoader) loader).maxDepth + 1);
	        fragment.memberAdapter = new PickOrgContactAdapter(fragment, fragment.getActivity().getLayoutInflater(),
	                fragment.contacts, fragment, fragment.coreService);
	        // initViews needs both adapters built above, and bindListeners needs the views
	        // initViews looks up, so the order is fixed.
	        fragment.initViews();
	        fragment.bindListeners();
	    }

	    @Override
	    public Loader<List<Vcard>> onCreateLoader(int id, Bundle args) {
	        // No watch URIs are given, and the fragment's tree state, map and rootDepartment are
	        // handed to the loader.
	        return new MemberLoader(fragment.getActivity(), new Uri[0], fragment,
	                fragment.treeStateManager, fragment.departmentMap, fragment.rootDepartment);
	    }

	    @Override
	    public void onLoaderReset(Loader<List<Vcard>> loader) {
	        // On reset the spinner returns until a new load finishes.
	        fragment.progressLayout.showProgress();
	    }

	    MemberLoaderCallbacks(PickOrgContactFragment pickOrgContactFragment) {
	        fragment = pickOrgContactFragment;
	    }
	}

	static class DepartmentNodeClick implements OnNodeClickListener {
	    final PickOrgContactFragment fragment;

	    @Override
	    public void onNodeClick(View parent, Object item, int position) {
	        TreeNodeInfo node = fragment.treeStateManager.getNodeInfo((Department) item);
	        // For a node without children, the adapter is set again and the first visible row is
	        // restored, so the list redraws without jumping.
	        if (!node.isWithChildren()) {
	            int first = fragment.treeList.getFirstVisiblePosition();
	            fragment.treeList.setAdapter(fragment.treeAdapter);
	            fragment.treeList.setSelection(first);
	        }
	        // The search key is the id of the Department the tree node holds.
	        fragment.searchDepartment((Department) item, ((Department) node.getId()).getID());
	    }

	    DepartmentNodeClick(PickOrgContactFragment pickOrgContactFragment) {
	        fragment = pickOrgContactFragment;
	    }
	}

	static class DepartmentSearchDone extends ResourceTarget<List<String>> {
	    final PickOrgContactFragment fragment;

	    @Override
	    public void onResourceReady(List<String> list) {
	        super.onResourceReady(list);
	        Log.d(PickOrgContactFragment.TAG, "async_pick_department onFinished");
	        // Refreshes the UI once the background search has refilled contacts; the id list
	        // itself is not used here.
	        fragment.onDataLoaded();
	    }

	    DepartmentSearchDone(PickOrgContactFragment pickOrgContactFragment) {
	        fragment = pickOrgContactFragment;
	    }
	}

	static class DepartmentSearch implements ResultProvider {
	    final PickOrgContactFragment fragment;
	    final String value;
	    final Department department;

	    @Override
	    public Object load() {
	        return resolveDepartmentIds();
	    }

	    /**
	     * Uses the cached id list for value if present. Otherwise it builds value plus all its
	     * descendants and caches that list. It stores the result in departmentIds, then reloads
	     * contacts, where "all" and "default" still take their own branches.
	     */
	    public List<String> resolveDepartmentIds() {
	        if (fragment.departmentIdCache.containsKey(value)) {
	            fragment.departmentIds = fragment.departmentIdCache.get(value);
	        } else {
	            List<String> list = new ArrayList<String>();
	            list.add(value);
	            fragment.collectChildDepartmentIds(department, list);
	            fragment.departmentIdCache.put(value, list);
	            fragment.departmentIds = list;
	        }
	        fragment.loadContacts(value);
	        return fragment.departmentIds;
	    }

	    DepartmentSearch(PickOrgContactFragment pickOrgContactFragment, String str, Department department) {
	        fragment = pickOrgContactFragment;
	        value = str;
	        this.department = department;
	    }
	}

	public static class MemberLoader extends BaseRawLoader {

	    /**
	     * Both start at -1, so an empty map leaves maxDepth at -1 and the tree adapter gets 0
	     * levels.
	     */
	    int currentDepth;
	    int maxDepth;
	    Map<String, Department> departmentMap;
	    PickOrgContactFragment fragment;
	    Department rootDepartment;
	    final TreeBuilder<Department> treeBuilder;

	    protected void onMembersLoaded(List<Vcard> results) {
	    }

	    @Override
	    protected void releaseResult(Object result) {
	        // Hands a released result to onMembersLoaded, which does nothing here.
	        onMembersLoaded((List<Vcard>) result);
	    }

	    @Override
	    public Object loadInBackground() {
	        return loadDepartmentMembers();
	    }

	    public MemberLoader(@NonNull Context context, @NonNull Uri watchUris[],
	            PickOrgContactFragment fragment, TreeStateManager<Department> stateManager, Map<String, Department> departmentList,
	            Department rootDepartment) {
	        super(context, watchUris);
	        maxDepth = -1;
	        currentDepth = -1;
	        this.fragment = fragment;
	        treeBuilder = new TreeBuilder<>(stateManager);
	        departmentMap = departmentList;
	        this.rootDepartment = rootDepartment;
	    }

	    public List<Vcard> loadDepartmentMembers() {
	        // Each department is added to the tree at its ancestor depth. Ones at depth 0 become
	        // this loader's rootDepartment, so with several the last one iterated wins.
	        for (Iterator<Map.Entry<String, Department>> iterator = departmentMap.entrySet().iterator(); iterator.hasNext();) {
	            Map.Entry<String, Department> entry = iterator.next();
	            try {
	                Department department = entry.getValue();
	                this.currentDepth = fragment.getDepartmentLevel(department);
	                if (this.currentDepth == 0) {
	                    this.rootDepartment = department;
	                }
	                this.maxDepth = Math.max(this.currentDepth, this.maxDepth);
	                this.treeBuilder.sequentiallyAddNextNode(department, this.currentDepth);
	            } catch (TreeConfigurationException e) {
	                e.printStackTrace();
	            }
	        }

	        // The default contacts load on the loader thread, and the fragment's own list is
	        // returned as the result.
	        fragment.loadContacts("default");
	        return fragment.contacts;
	    }

	}

	public static class SpecificMemberLoader extends BaseRawLoader {

	    Department department;
	    String departmentId;
	    PickOrgContactFragment fragment;

	    protected void onMembersLoaded(List<String> results) {
	    }

	    @Override
	    protected void releaseResult(Object result) {
	        onMembersLoaded((List<String>) result);
	    }

	    @Override
	    public Object loadInBackground() {
	        return loadSpecificMembers();
	    }

	    /**
	     * Resolves departmentId like DepartmentSearch: it uses the cached id list or builds the id
	     * plus descendants and caches it, sets departmentIds, reloads contacts, and returns the
	     * ids.
	     */
	    public List<String> loadSpecificMembers() {
	        HashMap<String, List<String>> cache = fragment.departmentIdCache;
	        String id = departmentId;
	        if (cache.containsKey(id)) {
	            fragment.departmentIds = cache.get(id);
	        } else {
	            List<String> list = new ArrayList<String>();
	            list.add(id);
	            fragment.collectChildDepartmentIds(department, list);
	            cache.put(id, list);
	            fragment.departmentIds = list;
	        }
	        fragment.loadContacts(id);
	        return fragment.departmentIds;
	    }

	    protected SpecificMemberLoader() {
	        // Built with a null context and null watch URIs.
	        super(null, null);
	    }
	}
}
