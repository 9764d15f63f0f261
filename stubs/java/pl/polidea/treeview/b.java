// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: the obfuscated name (b) of TreeBuilder.
package pl.polidea.treeview;

public class b<T> extends TreeBuilder<T> {

    public b(TreeStateManager<T> manager) {
        super(manager);
    }
}
