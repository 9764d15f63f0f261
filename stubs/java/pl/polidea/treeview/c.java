// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: the obfuscated name (c) of TreeNodeInfo, which the adapter's callbacks receive.
package pl.polidea.treeview;

public class c<T> extends TreeNodeInfo<T> {

    public c(T id, int level, boolean withChildren, boolean visible, boolean expanded) {
        super(id, level, withChildren, visible, expanded);
    }
}
