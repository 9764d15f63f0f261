// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: thrown when nodes are added in an order that does not make a tree.
package pl.polidea.treeview;

public class TreeConfigurationException extends RuntimeException {

    public TreeConfigurationException(String detailMessage) {
        super(detailMessage);
    }
}
