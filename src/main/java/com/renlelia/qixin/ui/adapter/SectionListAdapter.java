/*
 * Lists local contacts in sections, one row per NamedValue whose name is the section label and
 * whose value is a LocalContact. rebuildSections walks the items in order, counts runs of equal
 * names, and gives the run names and sizes to a SectionedIndexer. An observer registered in the
 * constructor repeats this on every change notification. getView binds each contact's name, phone
 * number, marker icon and a call button whose action depends on directCall. getTargetIndex uses
 * the indexer to report whether a position ends its section. Items must be grouped by name,
 * because the same name in two separate runs counts as two sections.
 */
package com.renlelia.qixin.ui.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlelia.qixin.AvatarUtils;
import com.renlelia.qixin.service.LocalContact;
import com.renlelia.qixin.service.aidl.ICoreService;
import com.renlelia.qixin.service.aidl.IXmppConnection;
import com.renlelia.qixin.ui.widget.CircleImageView;
import com.renlelia.qixin.ui.widget.NamedValue;
import com.renlelia.qixin.ui.widget.OnItemMoveListener;
import com.renlelia.qixin.ui.widget.SectionedIndexer;
import com.renlelia.qixin.utils.CallActionUtils;
import com.renlelia.qixin.utils.PhoneUtils;
import com.renlelia.xyjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SectionListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, OnItemMoveListener {
    private String logTag = "SectionListAdapter";
    private boolean directCall = false;
    protected final LayoutInflater inflater;
    private List<NamedValue> items;
    protected SectionIndexer sectionIndexer = null;
    private AdapterView.OnItemClickListener itemClickListener;
    private int sectionCount = 0;
    private String[] sectionNames;
    /**
     * Each newly inflated row is appended here and nothing here removes it, so the list holds
     * every row view this adapter has created.
     */
    protected List<View> inflatedViews = new ArrayList<View>();
    private final Map<String, View> viewCache = new HashMap<String, View>();
    /**
     * Registered in the constructor, so each notifyDataSetChanged or notifyDataSetInvalidated
     * rebuilds the section arrays from the current items.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            rebuildSections();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            rebuildSections();
        }
    };

    private final boolean showHeader = false;
    private final boolean enableCall = true;
    private final AbsListView.OnScrollListener scrollListener = null;
    /**
     * Filled with each section's number of items, in section order, rather than with start
     * positions.
     */
    private int[] sectionPositions;
    private ICoreService coreService;
    protected Activity activity;
    private IXmppConnection xmppConnection;

    /**
     * Empties the list in place and drops the reference, after which getCount returns 0. The
     * caller's list is emptied too, since it is the same object.
     */
    public void release() {
        items.clear();
        items = null;
    }

    /**
     * If getXmppConnection throws, xmppConnection stays null and construction goes on. items must
     * be non-null here, because rebuildSections reads its size.
     */
    public SectionListAdapter(final LayoutInflater inflater, final List<NamedValue> items, Activity activity, ICoreService coreService, boolean directCall) {
        registerDataSetObserver(dataObserver);
        this.items = items;
        this.inflater = inflater;
        this.activity = activity;
        this.coreService = coreService;
        try {
            this.xmppConnection = this.coreService.getXmppConnection();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        this.directCall = directCall;
        rebuildSections();
    }

    /**
     * First pass: a section starts at index 0 and wherever an item's name differs from the
     * previous one, with equalsNullable comparing null names. For example, the names A, A, B, C,
     * C, C give 3 sections.
     */
    final void rebuildSections() {
        String lastSection = null;
        String currentSection;
        sectionCount = 0;
        for (int i = 0; i < items.size(); i++) {
            final NamedValue item = items.get(i);
            currentSection = item.getName();
            if (!equalsNullable(lastSection, currentSection)) {
                sectionCount++;
                lastSection = currentSection;
            }
        }
        buildSectionArrays();
        sectionIndexer = new SectionedIndexer(sectionNames, sectionPositions);
    }

    /**
     * Second pass, which fills in names and sizes. Tracing A, A, B, C, C, C: count reaches 3 at B,
     * so section 0 gets 3 - 1 = 2. count then resets to 0 and reaches 1 at the first C, so section
     * 1 gets 1. After the next reset, the last two items bring count to 2 and the final step
     * stores 3. The result is names [A, B, C] and sizes [2, 1, 3].
     */
    private void buildSectionArrays() {
        int sectionIndex = 0;
        sectionNames = new String[sectionCount];
        sectionPositions = new int[sectionCount];
        String lastSection = null;
        String currentSection = null;
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            count++;
            currentSection = items.get(i).getName();
            if (!equalsNullable(lastSection, currentSection)) {
                sectionNames[sectionIndex] = currentSection;
                // The first section's count started at 1 for item 0 and was never reset, so it
                // also includes the new section's first item, and subtracting one removes it.
                // Later sections were reset to 0 at their first item, so their count up to the
                // next section's first item equals their size.
                if (sectionIndex == 1) {
                    sectionPositions[0] = count - 1;
                } else if (sectionIndex != 0) {
                    sectionPositions[sectionIndex - 1] = count;
                }
                // The reset is skipped for item 0 so that the first section keeps that item in its
                // count.
                count = i != 0 ? 0 : count;
                lastSection = currentSection;
                sectionIndex++;
            }
            if (i == (items.size() - 1)) {
                // The last section has no name change to close it. Outside the first section,
                // adding one counts its first item, which the reset skipped.
                sectionPositions[sectionIndex - 1] = sectionIndex == 1 ? count : count + 1;
            }
        }
    }

    private boolean equalsNullable(final String left, final String right) {
        return left == null ? right == null : left.equals(right);
    }


    @Override
    public int getCount() {
        // Returns 0 after release, when the list is null.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid unneccessary calls
        // to findViewById() on each row.
        ContactViewHolder2 holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = new ContactViewHolder2(this);
            // Inflate a new view from resource xml file
            convertView = inflater.inflate(R.layout.personal_list_item, null);
            // Record inflated Layout in a list
            inflatedViews.add(convertView);


            // Use findViewById to get references to children views
            TextView headerTextView = (TextView) convertView.findViewById(R.id.header);
            TextView nameTextView = (TextView) convertView.findViewById(R.id.nameText);
            CircleImageView headImageView = (CircleImageView) convertView.findViewById(R.id.headImage);
            RelativeLayout headerParentLayout = (RelativeLayout) convertView.findViewById(R.id.header_parent);
            ImageView qixinImageView = (ImageView) convertView.findViewById(R.id.qixinImg);
            ImageView callImageView = (ImageView) convertView.findViewById(R.id.callImg);

            holder.rootView = convertView;
            holder.headerText = headerTextView;
            holder.nameText = nameTextView;
            holder.headerParent = headerParentLayout;
            holder.headImage = headImageView;
            holder.markText = (TextView) convertView.findViewById(R.id.markText);
            holder.qixinImage = qixinImageView;
            holder.callImage = callImageView;
            holder.headImage = headImageView;

            // Save holder for later reuse
            convertView.setTag(holder);
        } else {
            // Re-use expensive View objects access by findViewById() each time
            holder = (ContactViewHolder2) convertView.getTag();
        }

        holder.headImage.setVisibility(View.VISIBLE);
        // Buil View for current data row
        final NamedValue item = items.get(position);

        if (item != null) {
            // Each item's value must be a LocalContact, or the cast fails.
            final LocalContact contact = (LocalContact) item.getValue();

            holder.jid = contact.getJid();
            holder.nameText.setText(contact.getName());
            holder.headerText.setText(item.getName());
            holder.headImage.setTag(contact);
            holder.markText.setText(contact.getPhoneNum());
            // Headers stay hidden on every row, even though headerText receives the section name.
            holder.headerParent.setVisibility(View.GONE);
            holder.headerText.setVisibility(View.GONE);

            // The marker icon shows only for contacts whose isCheck is true.
            int isCheckVisibility = contact.isCheck() ? View.VISIBLE : View.GONE;
            holder.qixinImage.setVisibility(isCheckVisibility);

            // directCall picks the call action. The CallActionUtils listener also gets the core
            // service, jid and name, while ContactCallClickListener dials only the phone number.
            if (directCall) {
                holder.callImage.setOnClickListener(CallActionUtils.createCallClickListener(activity, coreService, contact.getPhoneNum(), contact.getJid(), contact.getName()));
            } else {
                holder.callImage.setOnClickListener(new ContactCallClickListener(contact));
            }
            // The avatar is built from the name just set on nameText, not from the jid.
            holder.headImage.setImageDrawable(AvatarUtils.getAvatarDrawable(activity, holder.nameText.getText().toString()));
        }

        // Return a view for the current row
        return convertView;
    }

    /**
     * Forwards the click only when itemClickListener is set; otherwise the click is ignored.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, v, position, id);
        }
    }

    /**
     * Returns 0 when there is no indexer or the position is negative, 2 when the position is the
     * one just before the next section's start, and 1 otherwise. A next start of -1 counts as no
     * next section, so rows of the final section give 1. For example, if section 1 starts at 2,
     * position 1 gives 2.
     */
    @Override
    public int getTargetIndex(final int current) {
        final int INDEX_NONE = 0;
        final int INDEX_SHOW = 1;
        final int INDEX_MIDDLE = 2;

        if (sectionIndexer == null || current < 0) {
            return INDEX_NONE;
        }

        final int currentSection = sectionIndexer.getSectionForPosition(current);
        final int nextStart = sectionIndexer.getPositionForSection(currentSection + 1);
        if (nextStart != -1 && current == nextStart - 1) { // the current position is the last one in section
            return INDEX_MIDDLE;
        } else {
            return INDEX_SHOW;
        }
    }

    @Override
    public void onItemMoved(final View view, final int section, final int index) {
        final int sectionPosition = sectionIndexer.getSectionForPosition(section);

        String selectedSection = null;
        // The section is read only when its index falls inside getSections(), so an empty array or
        // an out-of-range index leaves selectedSection null.
        if (sectionIndexer.getSections().length != 0 && (sectionPosition <= sectionIndexer.getSections().length - 1)) {
            selectedSection = (String) sectionIndexer.getSections()[sectionPosition];
        }
    }

    /**
     * Only swaps the list. Sections are rebuilt when the caller then calls notifyDataSetChanged,
     * which reaches dataObserver.
     */
    public void setItems(List<NamedValue> items) {
        this.items = items;
    }

    /**
     * Dials the phone number of the contact captured at bind time.
     */
    class ContactCallClickListener implements View.OnClickListener {
        final LocalContact contact;

        ContactCallClickListener(LocalContact contact) {
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            PhoneUtils.makeCall(activity, contact.getPhoneNum());
        }
    }
}
