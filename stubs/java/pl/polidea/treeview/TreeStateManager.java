// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: the tree's nodes and which of them are shown.
// collapseChildren(null) collapses the whole tree down to the top level.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.List;

public interface TreeStateManager<T> {

    TreeNodeInfo<T> getNodeInfo(T id);

    List<T> getChildren(T id);

    T getParent(T id);

    int getLevel(T id);

    boolean isInTree(T id);

    /** Adds newChild under parent (null = top level) after afterChild (null = first). */
    void addAfterChild(T parent, T newChild, T afterChild);

    void removeNodeRecursively(T id);

    void expandDirectChildren(T id);

    void expandEverythingBelow(T id);

    void collapseChildren(T id);

    List<T> getVisibleList();

    int getVisibleCount();

    void clear();

    void refresh();

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
