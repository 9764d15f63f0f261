// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: builds the tree from nodes given in depth-first order
// with their levels.
package pl.polidea.treeview;

public class TreeBuilder<T> {

    private final TreeStateManager<T> manager;
    private T lastAdded = null;
    private int lastLevel = -1;

    public TreeBuilder(TreeStateManager<T> manager) {
        this.manager = manager;
    }

    public synchronized void clear() {
        manager.clear();
        lastAdded = null;
        lastLevel = -1;
    }

    /** Adds child as the last child of parent (null = top level). */
    public synchronized void addRelation(T parent, T child) {
        java.util.List<T> siblings = manager.getChildren(parent);
        manager.addAfterChild(parent, child, siblings.isEmpty() ? null : siblings.get(siblings.size() - 1));
        lastAdded = child;
        lastLevel = manager.getLevel(child);
    }

    /**
     * Adds the next node of a depth-first walk: level 0 is the top level, a level one deeper than
     * the last node's makes it that node's child, a level at or above the last node's makes it the
     * next sibling of that node's ancestor at this level.
     */
    public synchronized void sequentiallyAddNextNode(T id, int level) {
        if (level < 0 || level > lastLevel + 1) {
            throw new TreeConfigurationException("Level " + level + " of " + id
                    + " doesn't follow the last node's level " + lastLevel);
        }
        T parent;
        if (level == 0) {
            parent = null;
        } else if (level == lastLevel + 1) {
            parent = lastAdded;
        } else {
            T ancestor = lastAdded;
            while (manager.getLevel(ancestor) >= level) {
                ancestor = manager.getParent(ancestor);
            }
            parent = ancestor;
        }
        addRelation(parent, id);
    }
}
