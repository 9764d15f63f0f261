/*
 * Builds the contact page: a list that shows tenements, then either friends or recent chat
 * partners, then an optional customer-service public account, all in one
 * MultipleContactRecylerAdapter backed by a ContactHeaderListModel. onInit runs initService,
 * initViews and initLoaders in that order, because the model needs coreService and the loader
 * callbacks write into the adapter. Each loader callback hands its finished list to the adapter.
 * The nested static loaders turn cursor rows or a DAO lookup into list items off the main thread.
 * onDestroyView destroys the three loaders and nulls their callbacks, so a later onInit creates
 * them again instead of skipping them.
 */
package com.renlelia.qixin.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.JeFragment;
import com.renlelia.qixin.model.contactlist.ContactHeaderListModel;
import com.renlelia.qixin.model.loaders.BaseCursorLoader;
import com.renlelia.qixin.model.loaders.BaseRawCursorLoader;
import com.renlelia.qixin.model.loaders.BaseRawLoader;
import com.renlelia.qixin.model.session.entry.ContactListItem;
import com.renlelia.qixin.model.session.entry.GroupListItem;
import com.renlelia.qixin.model.session.entry.SectionListItem;
import com.renlelia.qixin.model.session.entry.SessionListItem;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.providers.DepartmentContract;
import com.renlelia.qixin.providers.FriendsContract;
import com.renlelia.qixin.providers.PublicAccountDao;
import com.renlelia.qixin.providers.PublicAccounts;
import com.renlelia.qixin.providers.Sessions;
import com.renlelia.qixin.providers.Tenements;
import com.renlelia.qixin.service.PublicAccount;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.MainActivity;
import com.renlelia.qixin.ui.adapter.MultipleContactRecylerAdapter;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 联系人页面
 */
public class MultipleContactFragment extends JeFragment {
    public static final String TAG = MultipleContactFragment.class
            .getSimpleName();

    /**
     * Shown by initViews and hidden only when the tenement result arrives, so it stays up until
     * the first tenement load finishes.
     */
    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ContactHeaderListModel contactSource;

    private ICoreService coreService;
    MultipleContactRecylerAdapter<SessionListItem> adapter;

    /**
     * Each callbacks field doubles as an "already started" flag: the init methods register a
     * loader only while the field is null.
     */
    private LoaderManager.LoaderCallbacks<List<ContactListItem>> tenementLoaderCallbacks;
    /**
     * Shared by initFriendsLoader and initRecentLoader, which register under the same loader id,
     * so at most one of the two lists is loaded.
     */
    public LoaderManager.LoaderCallbacks<List<GroupListItem>> contactLoaderCallbacks;
    private LoaderManager.LoaderCallbacks<SectionListItem> publicAccountLoaderCallbacks;
    private MarkerInterface listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multiple_contact, container,
                false);
        // Sets a layout manager as soon as the view exists; initViews keeps it because it only
        // adds one when none is present.
        RecyclerView recyclerView = (RecyclerView) findView(view, R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loaders are torn down together with the view because their callbacks write into the
        // view's adapter and progress bar.
        destroyLoaders();
    }

    /**
     * The host activity must implement MarkerInterface; otherwise attaching fails at once with a
     * ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (MarkerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The order matters: initViews builds the model from coreService, and initLoaders needs the
     * adapter that initViews creates.
     */
    @Override
    protected void onInit() {
        super.onInit();

        initService();
        initViews();
        initLoaders();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
    }

    /**
     * Assumes the host is a MainActivity; any other host makes this cast throw.
     */
    @Override
    protected void initService() {
        coreService = ((MainActivity) getActivity()).getCoreService();
    }

    /**
     * Uses getView(), so this must run after onCreateView has returned a view.
     */
    @Override
    protected void initViews() {
        final View rootView = getView();

        progressBar = (ProgressBar) findView(rootView, R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        recyclerView = (RecyclerView) findView(rootView, R.id.recyclerView);

        if (recyclerView.getLayoutManager() == null) {
            final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
        }

        // Item animations are switched off, so replacing whole sections does not animate each row.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        // The adapter reads its rows from this model, which also holds the service handle taken in
        // initService.
        contactSource = new ContactHeaderListModel(getActivity(), coreService);
        adapter = new MultipleContactRecylerAdapter<>(getActivity(), contactSource, null);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The tenement loader always starts; the second loader depends on the version_type string, and
     * the public account loader depends on a config flag.
     */
    private void initLoaders() {
        initTenementLoader();
        // the "yyy" build lists recent chat partners instead of friends
        String version_type = getResources().getString(R.string.version_type);
        if (version_type.equalsIgnoreCase("yyy")) {
            initRecentLoader();
        } else {
            initFriendsLoader();
        }
        String showCustomerService = ConfigUtils.getConfigValue(getActivity(),
                "publicAccount.customerservice.show");
        boolean isShow;
        try {
            // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
            // config value hides the customer service entry.
            isShow =Boolean.valueOf(showCustomerService);
        }catch (Exception e){
            e.printStackTrace();
            isShow = true;
        }
        if (isShow) {
            initPublicAccountLoader();
        }
    }

    /**
     * The ids must match those given to initLoader in the init methods, or the old loaders stay
     * registered.
     */
    private void destroyLoaders() {
        // tenement loader, friends/recent loader and public account loader
        getLoaderManager().destroyLoader(42662);
        getLoaderManager().destroyLoader(43176);
        getLoaderManager().destroyLoader(R.id.public_account_loader_id);
        tenementLoaderCallbacks = null;
        contactLoaderCallbacks = null;
        publicAccountLoaderCallbacks = null;
    }

    /**
     * Loads active tenements that have a root department, in that department's sort order, and
     * hides the progress bar once they arrive.
     */
    private void initTenementLoader() {
        if (tenementLoaderCallbacks == null) {
            tenementLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<ContactListItem>>() {
                @Override
                public Loader<List<ContactListItem>> onCreateLoader(
                        int id, Bundle args) {
                    // The LEFT JOIN plus "t1.tid IS NOT NULL" keeps only tenements with a
                    // department whose parentID is empty. A tenement with two such departments
                    // gives two rows and appears twice. The one placeholder is bound to "active".
                    String sql = "SELECT _id," +
                            "tenements.tid," +
                            "tenements.has_newer," +
                            "tenements.icon," +
                            "tenements.superadmin," +
                            "tenements.name" +
                            " FROM tenements" +
                            " LEFT JOIN ( SELECT department.tid,sortnum" +
                            " FROM department" +
                            " WHERE parentID = '') t1" +
                            " ON tenements.tid = t1.tid" +
                            " WHERE t1.tid IS NOT NULL" +
                            " AND status = ?" +
                            " ORDER BY t1.sortnum";
                    // Both tables that the query reads are handed to the loader together with the
                    // raw SQL.
                    Uri[] uris = new Uri[] {Tenements.CONTENT_URI, DepartmentContract.CONTENT_URI};

                    return new TenementCursorLoader(getActivity(),
                            uris,
                            sql,
                            new String[] {"active"});
                }

                @Override
                public void onLoaderReset(Loader<List<ContactListItem>> loader) {
                    // A null list is passed on reset, so the adapter drops the tenement rows it
                    // holds.
                    adapter.clearTenements(null);
                }

                @Override
                public void onLoadFinished(
                        Loader<List<ContactListItem>> loader,
                        List<ContactListItem> data) {
                    onTenementsLoaded(loader, data);
                }

                // Besides filling the adapter, this refreshes the contact-tab tip in MainActivity
                // after every tenement load.
                public void onTenementsLoaded(Loader<List<ContactListItem>> loader,
                                              List<ContactListItem> data) {
                    progressBar.setVisibility(View.INVISIBLE);
                    adapter.clearTenements(data);
                    ((MainActivity) getActivity()).updateContactTabTip();
                }
            };
            getLoaderManager().initLoader(42662,
                    null, tenementLoaderCallbacks);
        }
    }

    /**
     * Loads all friends, each with the avatar URL and workCell taken from that friend's vcard row,
     * sorted by pinyin.
     */
    private void initFriendsLoader() {
        if (contactLoaderCallbacks == null) {
            contactLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<GroupListItem>>() {
                @Override
                public Loader<List<GroupListItem>> onCreateLoader(int id,
                                                                  Bundle args) {
                    // The correlated subqueries give null avatar_url and workCell for a friend
                    // with no vcard row, and the row is still returned.
                    String[] projection = {"_id",
                            "jid",
                            "name",
                            "(select vcards.avatar_url from vcards where vcards.jid=friends.jid) as avatar_url",
                            "(select vcards.workCell from vcards where vcards.jid=friends.jid) as workCell" };

                    // LOCALIZED collation sorts the pinyin column by the device locale rather than
                    // by raw byte order.
                    return new FriendCursorLoader(getActivity(),
                            FriendsContract.CONTENT_URI,
                            projection, null, null,
                            "pinyin COLLATE LOCALIZED ASC");
                }

                @Override
                public void onLoaderReset(Loader<List<GroupListItem>> loader) {
                    adapter.clearFriends(null);
                }

                @Override
                public void onLoadFinished(
                        Loader<List<GroupListItem>> loader,
                        List<GroupListItem> data) {
                    onFriendsLoaded(loader, data);
                }

                public void onFriendsLoaded(Loader<List<GroupListItem>> loader,
                                            List<GroupListItem> items) {
                    adapter.clearFriends(items);
                }
            };
            getLoaderManager().initLoader(43176,
                    null, contactLoaderCallbacks);
        }
    }

    /**
     * Builds the customer-service jid from the XMPP service name and loads that one public account
     * as a section item.
     */
    private void initPublicAccountLoader() {
        if (publicAccountLoaderCallbacks == null) {
            publicAccountLoaderCallbacks = new LoaderManager.LoaderCallbacks<SectionListItem>() {
                @Override
                public Loader<SectionListItem> onCreateLoader(int id,
                                                              Bundle args) {
                    // The jid comes from the args bundle passed to initLoader below, under the
                    // same "arg_jid" key.
                    return new PublicAccountLoader(getActivity(),
                            new Uri[]{PublicAccounts.CONTENT_URI},
                            args.getString("arg_jid"));
                }

                @Override
                public void onLoaderReset(Loader<SectionListItem> loader) {
                }

                @Override
                public void onLoadFinished(Loader<SectionListItem> loader,
                                           SectionListItem data) {
                    onPublicAccountLoaded(loader, data);
                }

                public void onPublicAccountLoaded(Loader<SectionListItem> loader, SectionListItem section) {
                    // A missing account is only logged; the null section is still handed to
                    // addContact.
                    if (null == section) {
                        LogWrapper.info(TAG, "no customer service!");
                    }
                    adapter.addContact(section);
                }
            };

            // If the remote call fails, jid stays null and a null jid is passed on in the bundle.
            String jid = null;
            try {
                jid = "customerservice@jepublic."
                        + coreService.getXmppConnection().getServiceName();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("arg_jid", jid);
            getLoaderManager().initLoader(R.id.public_account_loader_id,
                    bundle, publicAccountLoaderCallbacks);
        }
    }

    /**
     * Loads recent session partners instead of friends, under the same loader id and callbacks
     * field as initFriendsLoader.
     */
    private void initRecentLoader() {
        if (contactLoaderCallbacks == null) {
            contactLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<GroupListItem>>() {
                @Override
                public Loader<List<GroupListItem>> onCreateLoader(int id,
                                                                  Bundle args) {
                    // The display name comes from the vcard nickname, aliased to "name" so
                    // buildList can read it like the friend list does.
                    String[] projection = {"_id",
                            "lastmessage",
                            "participant",
                            "timestamp",
                            "(select vcards.avatar_url from vcards where vcards.jid=sessions.participant) as avatar_url",
                            "(select vcards.nickname from vcards where vcards.jid=sessions.participant) as name",
                            "(select vcards.workCell from vcards where vcards.jid=sessions.participant) as workCell"};

                    // The value uses SQLite's "offset,count" form, starting at row 0 and asking
                    // for at most 20 sessions through the "limit" query parameter.
                    String limit = "0,20";
                    Uri uriLimit = Sessions.CONTENT_URI.buildUpon().appendQueryParameter("limit", limit).build();
                    // The selection drops participants containing "conference" or "jepublic", the
                    // two literal system participants, sessions with an empty lastmessage, and
                    // mimetype 9. The five arguments bind to the five placeholders in this order.
                    return new RecentContactCursorLoader(getActivity(),
                            uriLimit,
                            projection,
                            "participant NOT LIKE ?" + " AND " +
                                    "participant NOT LIKE ?" + " AND " +
                                    "participant != ?" + " AND " +
                                    "participant != ?" + " AND " +
                                    "lastmessage != ?" + " AND " +
                                    "mimetype != 9",
                            new String[]{"%conference%", "%jepublic%", "system_message", "verfication_message", ""},
                            "timestamp DESC");
                }

                @Override
                public void onLoaderReset(Loader<List<GroupListItem>> loader) {
                    adapter.clearFriends(null);
                }

                @Override
                public void onLoadFinished(
                        Loader<List<GroupListItem>> loader,
                        List<GroupListItem> data) {
                    onRecentLoaded(loader, data);
                }

                public void onRecentLoaded(Loader<List<GroupListItem>> loader,
                                           List<GroupListItem> items) {
                    adapter.clearFriends(items);
                }
            };
            getLoaderManager().initLoader(43176,
                    null, contactLoaderCallbacks);
        }
    }
    /**
     * Turns the tenement SQL result into ContactListItems, and empties the list when the base
     * loader releases a result.
     */
    public static class TenementCursorLoader extends BaseRawCursorLoader {

        @Override
        protected Object readCursor(Cursor cursor) {
            return buildList(cursor);
        }

        @Override
        protected void releaseResult(Object data) {
            clearList((List) data);
        }

        public TenementCursorLoader(@NonNull Context context,
                                    @NonNull Uri[] uris,
                                    @NonNull String sqlOrUri,
                                    @Nullable String[] selectionArgs) {
            super(context, uris, sqlOrUri, selectionArgs);
        }

        /**
         * An empty cursor gives an empty list, because isAfterLast is already true after
         * moveToFirst when there are no rows.
         */
        protected List<ContactListItem> buildList(Cursor cursor) {
            final List<ContactListItem> data = new ArrayList<>(cursor
                    .getCount());
            Context context = getContext();
            // One circular default avatar is built before the loop, and the same BitmapDrawable is
            // shared by every tenement item.
            Bitmap bitmap = GlideImageLoader.transformBitmap(context,
                    AvatarUtils.createAvatarBitmap(context, true, null, null),
                    new CropCircleTransformation(context));
            BitmapDrawable d = new BitmapDrawable(context.getResources(),
                    bitmap);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                String name = cursor.getString(cursor
                        .getColumnIndex("name"));
                String photo = cursor.getString(cursor
                        .getColumnIndex("icon"));
                // tid, superadmin and has_newer are all read as strings, in the order
                // createContactListItem expects.
                data.add(ContactListItem.createContactListItem(id, name, photo,
                        d, cursor.getString(cursor
                                .getColumnIndex("tid")), cursor.getString(cursor
                                .getColumnIndex("superadmin")), cursor.getString(cursor
                                .getColumnIndex("has_newer"))));
                cursor.moveToNext();
            }
            return data;
        }

        /**
         * Null-safe: releaseResult may pass null, and then nothing is done.
         */
        protected void clearList(List<ContactListItem> data) {
            if (data != null) {
                data.clear();
            }
        }
    }

    /**
     * Looks up one public account by jid in the background and returns it as a SectionListItem, or
     * null when the DAO has no such account.
     */
    public static class PublicAccountLoader extends BaseRawLoader {

        private String accountJid;

        @Override
        protected void releaseResult(Object data) {
            deliverAccount((SectionListItem) data);
        }

        public PublicAccountLoader(@NonNull Context context,
                                   @NonNull Uri[] uris,
                                   String jid) {
            super(context, uris);
            accountJid = jid;
        }

        @Override
        public Object loadInBackground() {
            return loadAccount();
        }

        /**
         * Works with the jid given at construction; the section item gets id -1L, the account's
         * name, icon URL and jid, and an avatar drawable derived from the jid.
         */
        public SectionListItem loadAccount() {
            PublicAccount account = PublicAccountDao.getInstance(getContext())
                    .getByJid(accountJid);
            SectionListItem item = null;
            if (null != account) {
                Drawable drawable = AvatarUtils.getAvatarDrawableForJid(getContext(),
                        accountJid, "");
                item = SectionListItem
                        .createSectionListItem(-1L, account.getName(),
                                account.getIconUrl(), drawable,
                                account.getJid());
            }
            return item;
        }

        protected void deliverAccount(SectionListItem account) {
        }
    }

    /**
     * Builds GroupListItems from session rows. It uses participant as the jid and stores each row
     * with its id negated.
     */
    public static class RecentContactCursorLoader extends BaseCursorLoader {

        @Override
        protected Object readCursor(Cursor cursor) {
            return buildList(cursor);
        }

        @Override
        protected void releaseResult(Object data) {
            clearList((List) data);
        }

        public RecentContactCursorLoader(Context context,
                                         Uri uri,
                                         String[] projection,
                                         String selection,
                                         String[] selectionArgs,
                                         String sort) {
            super(context, uri, projection, selection, selectionArgs, sort);
        }

        /**
         * For example, session row _id 7 becomes item id -7, while friend row 7 keeps id 7. A
         * missing vcard leaves name null, and the drawable is then made from that null.
         */
        protected List<GroupListItem> buildList(Cursor cursor) {
            final List<GroupListItem> data = new ArrayList<>(
                    cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                String name = cursor.getString(cursor
                        .getColumnIndex("name"));
                String jid = cursor.getString(cursor
                        .getColumnIndex("participant"));
                String photo = cursor.getString(cursor
                        .getColumnIndex("avatar_url"));
                String department = cursor.getString(cursor
                        .getColumnIndex("workCell"));
                // negated id keeps recent entries apart from friend ids
                GroupListItem groupListItem = GroupListItem.createGroupListItem(
                            -id, name, photo,
                            AvatarUtils.getAvatarDrawable(getContext(), name),
                            jid, department);

                data.add(groupListItem);
                cursor.moveToNext();
            }
            return data;
        }

        protected void clearList(List<GroupListItem> data) {
            if (data != null) {
                data.clear();
            }
        }
    }

    /**
     * Builds GroupListItems from friend rows, keeping each row's _id as the item id.
     */
    public static class FriendCursorLoader extends BaseCursorLoader {

        @Override
        protected Object readCursor(Cursor cursor) {
            return buildList(cursor);
        }

        @Override
        protected void releaseResult(Object data) {
            clearList((List) data);
        }

        public FriendCursorLoader(Context context,
                                  Uri uri,
                                  String[] projection,
                                  String selection,
                                  String[] selectionArgs,
                                  String sort) {
            super(context, uri, projection, selection, selectionArgs, sort);
        }

        /**
         * The cursor must hold the _id, name, jid, avatar_url and workCell columns from
         * initFriendsLoader's projection. A missing column gives index -1 to the getters.
         */
        protected List<GroupListItem> buildList(Cursor cursor) {
            final List<GroupListItem> data = new ArrayList<>(
                    cursor.getCount());
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                String name = cursor.getString(cursor
                        .getColumnIndex("name"));
                String jid = cursor
                        .getString(cursor
                                .getColumnIndex("jid"));

                String photo = cursor.getString(cursor
                        .getColumnIndex("avatar_url"));
                String department = cursor.getString(cursor
                        .getColumnIndex("workCell"));
                // Each row gets its own avatar drawable, built from the friend's name. workCell
                // goes in as the last argument.
                GroupListItem groupListItem = GroupListItem.createGroupListItem(
                            id, name, photo,
                            AvatarUtils.getAvatarDrawable(getContext(), name),
                            jid,department);

                data.add(groupListItem);
                cursor.moveToNext();
            }
            return data;
        }

        protected void clearList(List<GroupListItem> data) {
            if (data != null) {
                data.clear();
            }
        }
    }
}
