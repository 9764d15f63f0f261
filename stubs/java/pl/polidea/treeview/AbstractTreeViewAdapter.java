// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: the adapter.
// Subclasses make and fill each node's view (getNewChildView, updateView, getBackgroundDrawable);
// handleItemClick expands or collapses a node with children (clickNode runs it from code);
// getActivity() is the context given at creation, getManager() the tree manager. Each row is the
// node's view indented by its level.
package pl.polidea.treeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

public abstract class AbstractTreeViewAdapter<T> extends BaseAdapter {

    private final Context context;
    private final TreeStateManager<T> manager;
    private final int numberOfLevels;
    private final int indentWidth;
    private List<T> visible;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onInvalidated() {
            refresh();
        }
    };

    public AbstractTreeViewAdapter(Context context, TreeStateManager<T> manager, int numberOfLevels) {
        this.context = context;
        this.manager = manager;
        this.numberOfLevels = Math.max(1, numberOfLevels);
        this.indentWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                context.getResources().getDisplayMetrics()));
        this.visible = manager.getVisibleList();
        manager.registerDataSetObserver(observer);
    }

    private void refresh() {
        visible = manager.getVisibleList();
        notifyDataSetChanged();
    }

    /** The context given at creation. */
    public Context getActivity() {
        return context;
    }

    /** The tree manager. */
    public TreeStateManager<T> getManager() {
        return manager;
    }

    /** A new view for the node. */
    public abstract View getNewChildView(TreeNodeInfo<T> node);

    /** Fills view (made by getNewChildView) for node and returns it. */
    public abstract View updateView(View view, TreeNodeInfo<T> node);

    /** The row background for node; null keeps none. */
    public Drawable getBackgroundDrawable(TreeNodeInfo<T> node) {
        return null;
    }

    /** Row click: a node with children is expanded (its direct children) or collapsed. */
    public void handleItemClick(View view, Object id, int position) {
        @SuppressWarnings("unchecked")
        T nodeId = (T) id;
        TreeNodeInfo<T> info = manager.getNodeInfo(nodeId);
        if (info.isWithChildren()) {
            if (info.isExpanded()) {
                manager.collapseChildren(nodeId);
            } else {
                manager.expandDirectChildren(nodeId);
            }
        }
    }

    /** Clicks the node id at position in code, as a row click would (handleItemClick). */
    public void clickNode(View view, Object id, int position) {
        handleItemClick(view, id, position);
    }

    public int getNumberOfLevels() {
        return numberOfLevels;
    }

    @Override
    public int getCount() {
        return visible.size();
    }

    @Override
    public Object getItem(int position) {
        return visible.get(position);
    }

    /** The node id shown at position. */
    public T getNodeId(int position) {
        return visible.get(position);
    }

    public T getTreeId(int position) {
        return visible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return numberOfLevels;
    }

    @Override
    public int getItemViewType(int position) {
        int level = manager.getLevel(getTreeId(position));
        return Math.min(Math.max(level, 0), numberOfLevels - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeNodeInfo<T> node = manager.getNodeInfo(getTreeId(position));
        LinearLayout row;
        if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == 1) {
            row = (LinearLayout) convertView;
            View child = row.getChildAt(0);
            View updated = updateView(child, node);
            if (updated != child) {
                row.removeAllViews();
                row.addView(updated, childParams());
            }
        } else {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            row.addView(getNewChildView(node), childParams());
        }
        row.setPadding(indentWidth * Math.max(node.getLevel(), 0), 0, 0, 0);
        Drawable background = getBackgroundDrawable(node);
        if (background != null) {
            row.setBackgroundDrawable(background);
        }
        return row;
    }

    private LinearLayout.LayoutParams childParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
