/*
 * Drives a two-level expandable list. Each group row of the cursor passed in is a heading, and its
 * children are queried from the local user database by that group's tid. A child row is either an
 * app, with icon, name, unread badge and new marker, or a summary row counting public accounts for
 * that tid. The two kinds are told apart by sort being -1. Binding copies url, agentid and
 * showmode onto the child's holder, so code that reads the view's tag gets the row's data without
 * the cursor.
 */
package com.renlelia.qixin.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlelia.qixin.DefaultImages;
import com.renlelia.qixin.providers.UserDataProvider;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.utils.DensityUtils;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class AppsCursorTreeAdapter extends CursorTreeAdapter{
    private static final String TAG = AppsCursorTreeAdapter.class.getSimpleName();
    private static final String[] COLUMNS = new String[] {
            "_id",
            "agentid",
            "name",
            "url",
            "icon",
            "is_new",
            "is_notify",
            "showmode",
            "msg_count",
            "(select avatars.avatarid from avatars where avatars.jid=apps.agentid) as avatarid",
    };

    private Context cxt;
    private ICoreService coreService;
    public AppsCursorTreeAdapter(Cursor cursor, Context context, ICoreService coreService) {
        super(cursor, context);
        this.cxt = context;
        this.coreService = coreService;
    }
    /**
     * Called by CursorTreeAdapter with the group cursor positioned on one group, so that cursor
     * must carry a tid column. An empty or null tid is treated as "0", so the query always has a
     * value to bind.
     */
    @Override
    protected Cursor getChildrenCursor(Cursor groupCursor) {
        int index = groupCursor.getColumnIndex("tid");
        String tid = groupCursor.getString(index);
        if(TextUtils.isEmpty(tid)){
            tid = "0";
        }
        // The arguments are, in order: tid for apps, bit 1 tested against client_type, and a LIKE
        // pattern. The pattern matches tid as a whole item of the comma-joined tenement_id, so
        // tid "1" matches "1" and "10,1" but not "10" or "21".
        String args[] = {tid, String.valueOf(1), "%," + tid + ",%"};
        // The second SELECT yields one row per matching tenement_id. It puts tenement_id in
        // agentid, the count of public accounts in is_new and -1 in sort, and HAVING drops groups
        // whose count is zero. Its columns must line up by position with the first SELECT, whose
        // names the UNION keeps. ORDER BY sorts the whole union, so the summary row comes before
        // any app whose sort is 0 or more.
        String sql = "SELECT apps._id AS _id, agentid, apps.name AS name, apps.url AS url, apps.icon AS icon, "
                + "is_new, is_notify, showmode, msg_count, sort, avatarid FROM apps LEFT JOIN avatars ON agentid = jid "
                + "WHERE tid = ? AND client_type & ? != 0 "
                + "UNION SELECT 0, tenement_id, '', '', '', count(jid) AS is_new, 0, 0, '', -1, '' FROM publicAccounts "
                + "WHERE ',' || tenement_id || ',' LIKE ? GROUP BY tenement_id HAVING is_new > 0 ORDER BY sort";
        return UserDataProvider.getHelperInstance(cxt).getDatabase().rawQuery(sql, args);
    }


    /**
     * Inflating with a null parent ignores the layout root's layout parameters. Only the company
     * label is cached on the holder.
     */
    protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent)
    {
        ViewHolder holder = new ViewHolder(this);
        LayoutInflater inflater = LayoutInflater.from(cxt);
        View v = inflater.inflate(R.layout.app_company_item, null);
        holder.label = (TextView) v.findViewById(R.id.companyText);
        v.setTag(holder);
        return v;
    }

    /**
     * Fills the heading from the group cursor's name column, so group cursors need both name and
     * tid.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int index = cursor.getColumnIndex("name");
        String name = cursor.getString(index);

        holder.label.setText(name);
    }

    /**
     * titleText is the msg_cnt view that shows the unread count, subtitleText is the app_name
     * view, and icon is the new-message marker.
     */
    @Override
    protected View newChildView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
        ItemHolder holder = new ItemHolder(this);
        LayoutInflater inflater = LayoutInflater.from(cxt);
        View v = inflater.inflate(R.layout.app_item_layout, null);
        holder.avatar = (ImageView)v.findViewById(R.id.app_icon);
        holder.titleText = (TextView)v.findViewById(R.id.msg_cnt);
        holder.subtitleText = (TextView)v.findViewById(R.id.app_name);
        holder.icon = (ImageView)v.findViewById(R.id.new_msg);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isExpanded) {
        // sort is read only to spot the public-account summary row from the second half of the
        // UNION; index is then reused for column positions.
        int index = cursor.getInt(cursor.getColumnIndex("sort"));
        if(index == -1){ //公众号item
            ItemHolder holder = (ItemHolder) view.getTag();
            // In the summary row the agentid column carries the tenement_id string, so displayName
            // holds tenement ids while jid is the fixed value "broadcast". The badge and the
            // marker are hidden.
            index = cursor.getColumnIndex("agentid");
            String agentId = cursor.getString(index);
            holder.subtitleText.setText(R.string.top_contact_public);
            holder.titleText.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            holder.avatar.setImageBitmap(DefaultImages.getAnnounceBitmap(cxt));
            holder.jid = "broadcast";
            holder.displayName = agentId;
        }else{
            ItemHolder holder = (ItemHolder) view.getTag();
            index = cursor.getColumnIndex("agentid");
            String agentId = cursor.getString(index);
            index = cursor.getColumnIndex("avatarid");
            cursor.getString(index);
            index = cursor.getColumnIndex("name");
            String name = cursor.getString(index);
            //untread count
            index = cursor.getColumnIndex("msg_count");
            String unreadCount = cursor.getString(index);
            index = cursor.getColumnIndex("url");
            String url = cursor.getString(index);
            index = cursor.getColumnIndex("icon");
            String icon = cursor.getString(index);
            index = cursor.getColumnIndex("showmode");
            int mode = cursor.getInt(index);
            index = cursor.getColumnIndex("is_notify");
            int isNotify = cursor.getInt(index);
            index = cursor.getColumnIndex("is_new");
            int isNew = cursor.getInt(index);
            holder.subtitleText.setText(name);
            // With notifications off the count view is gone. Otherwise it is shown: empty for a
            // null, empty or "0" count, the count itself up to 99, and "..." above that ("42"
            // shows 42, "150" shows "..."). Both visibilities are set here, so a view recycled
            // from a summary row is restored.
            if(isNotify != 0){
                holder.titleText.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(unreadCount) && !unreadCount.equals("0")) {
                    if(Integer.parseInt(unreadCount) > 99){
                        holder.titleText.setText("...");
                    }else {
                        holder.titleText.setText(unreadCount);
                    }
                }else {
                    holder.titleText.setText("");
                }
            }else {
                holder.titleText.setVisibility(View.GONE);
            }
            holder.icon.setVisibility(isNew != 0? View.VISIBLE : View.GONE);
            // jid takes the app url rather than agentid, and type takes showmode.
            holder.jid = url;
            holder.displayName  = agentId;
            holder.type = mode;

            Bitmap mDefaultBitmap = DefaultImages.getDefaultAppBitmap(context);
            // Loads the icon URL over the default app bitmap as placeholder, with the stored
            // download token and corners rounded by 10dp with a 1dp margin.
            GlideImageLoader.loadBitmapWithTransform(cxt, holder.avatar, mDefaultBitmap, icon, PreferenceStore.getDownloadToken(context), new RoundedCornersTransformation(context, DensityUtils.dpToPx(context, 10), DensityUtils.dpToPx(context, 1)));
        }
    }
}
