package com.renlelia.qixin.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.providers.VcardHelper;
import com.renlelia.qixin.service.Vcard;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.utils.GlideImageLoader;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Vcard rows with nickname, title and an avatar loaded through Glide. Each row uses the
 * section_list_item layout.
 */
public class VcardAdapter extends BaseAdapter {
    private String className = VcardAdapter.class.getSimpleName();
    public final LayoutInflater inflater;
    private List<Vcard> vcards;
    public List<View> inflatedViews = new ArrayList<View>();
    private Fragment fragment;
    private final boolean showHeader = true;
    private final boolean enableCall = true;
    private final AbsListView.OnScrollListener scrollListener = null;
    private ICoreService coreService;

    public VcardAdapter(final LayoutInflater inflater, final List<Vcard> vcards, final Fragment fragment, final ICoreService coreService) {
        this.vcards = vcards;
        this.inflater = inflater;
        this.fragment = fragment;
        this.coreService = coreService;
    }

    @Override
    public int getCount() {
        // vcards must not be null. There is no null check here.
        return vcards.size();
    }

    @Override
    public Object getItem(final int position) {
        return this.vcards.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        VcardViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = new VcardViewHolder(this);

            // Inflate a new view from resource xml file
            convertView = inflater.inflate(R.layout.section_list_item, null);
            // Record inflated Layout in a list
            inflatedViews.add(convertView);

            // Use findViewById to get references to children views
            TextView nameTextView = (TextView) convertView.findViewById(R.id.nameText);
            CircleImageView headImageView = (CircleImageView) convertView.findViewById(R.id.headImage);

            holder.rootView = convertView;
            holder.nameText = nameTextView;
            holder.headImage = headImageView;
            holder.markText = (TextView) convertView.findViewById(R.id.markText);

            // Save holder for later reuse
            convertView.setTag(holder);
        } else {
            // Re-use expensive View objects access by findViewById() each time
            holder = (VcardViewHolder) convertView.getTag();
        }

        // Buil View for current data row
        final Vcard vcard = vcards.get(position);
        // When vcard is null, the recycled row keeps its previous contents.
        if (vcard != null) {
            holder.jid = vcard.getJid();
            holder.nameText.setText(vcard.getNickName());

            // Made visible on every bind, so a reused row always shows the title.
            holder.markText.setVisibility(View.VISIBLE);
            holder.markText.setText(vcard.getTitle());

            // The fallback avatar is built from the jid and the nickname just set. It must stay
            // after nameText.setText.
            Drawable errorDrawable = AvatarUtils.getAvatarDrawable(fragment.getActivity(), holder.jid, holder.nameText.getText().toString());
            // fragment.getActivity() serves as the context here and in the next call, so binding
            // relies on the fragment being attached.
            String url = VcardHelper.getInstance(fragment.getActivity()).getAvatarUrl(holder.jid);
            GlideImageLoader.loadImage(fragment.getActivity(), holder.headImage, errorDrawable, url);
        }

        // Return a view for the current row
        return convertView;
    }
}
