// Stand-in for tree-view-list (pl.polidea.treeview), a list view showing a collapsible tree: the tree kept in memory. Children stay in the order
// they were added; a node is visible when every ancestor is expanded; top-level nodes always are.
package pl.polidea.treeview;

import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the tree as Node objects under a hidden root (null id, level -1), with a HashMap from id
 * to node for lookups. A node counts as expanded when its first child is visible. The visible list
 * is rebuilt by a depth-first walk and cached until the next change, and callers get a copy of it.
 * Each change is made under the lock, then clears the cache and calls onChanged on a copy of the
 * observers outside the lock.
 */
public class InMemoryTreeStateManager<T> implements TreeStateManager<T> {

    private static final class Node<T> {
        final T id;
        final Node<T> parent;
        final int level;
        final List<Node<T>> children = new ArrayList<Node<T>>();
        boolean visible;

        Node(T id, Node<T> parent, int level, boolean visible) {
            this.id = id;
            this.parent = parent;
            this.level = level;
            this.visible = visible;
        }

        boolean expanded() {
            return !children.isEmpty() && children.get(0).visible;
        }
    }

    private final Node<T> root = new Node<T>(null, null, -1, true);
    private final Map<T, Node<T>> nodes = new HashMap<T, Node<T>>();
    private final Set<DataSetObserver> observers = new HashSet<DataSetObserver>();
    private List<T> visibleCache;
    private boolean visibleByDefault = true;

    /** Whether newly added nodes are shown (default true). */
    public synchronized void setVisibleByDefault(boolean visibleByDefault) {
        this.visibleByDefault = visibleByDefault;
    }

    private Node<T> node(T id) {
        if (id == null) {
            return root;
        }
        Node<T> n = nodes.get(id);
        if (n == null) {
            throw new NodeNotInTreeException(String.valueOf(id));
        }
        return n;
    }

    /** Thrown for an id that was never added. */
    public static class NodeNotInTreeException extends RuntimeException {
        public NodeNotInTreeException(String id) {
            super("The tree does not contain the node: " + id);
        }
    }

    @Override
    public synchronized TreeNodeInfo<T> getNodeInfo(T id) {
        Node<T> n = node(id);
        return new TreeNodeInfo<T>(id, n.level, !n.children.isEmpty(), n.visible, n.expanded());
    }

    @Override
    public synchronized List<T> getChildren(T id) {
        List<T> list = new ArrayList<T>();
        for (Node<T> child : node(id).children) {
            list.add(child.id);
        }
        return list;
    }

    @Override
    public synchronized T getParent(T id) {
        Node<T> p = node(id).parent;
        return p == null ? null : p.id;
    }

    @Override
    public synchronized int getLevel(T id) {
        return node(id).level;
    }

    @Override
    public synchronized boolean isInTree(T id) {
        return id == null || nodes.containsKey(id);
    }

    @Override
    public void addAfterChild(T parent, T newChild, T afterChild) {
        synchronized (this) {
            if (newChild == null) {
                throw new TreeConfigurationException("a node id can't be null");
            }
            if (nodes.containsKey(newChild)) {
                throw new TreeConfigurationException("The node has already been added: " + newChild);
            }
            Node<T> p = node(parent);
            boolean visible = p == root || (visibleByDefault && p.visible && (p.children.isEmpty() || p.expanded()));
            Node<T> n = new Node<T>(newChild, p, p.level + 1, visible);
            int index = 0;
            if (afterChild != null) {
                Node<T> after = node(afterChild);
                index = p.children.indexOf(after) + 1;
                if (index == 0) {
                    throw new TreeConfigurationException(afterChild + " is not a child of " + parent);
                }
            }
            p.children.add(index, n);
            nodes.put(newChild, n);
        }
        changed();
    }

    @Override
    public void removeNodeRecursively(T id) {
        synchronized (this) {
            Node<T> n = node(id);
            if (n == root) {
                return;
            }
            forget(n);
            n.parent.children.remove(n);
        }
        changed();
    }

    private void forget(Node<T> n) {
        for (Node<T> child : n.children) {
            forget(child);
        }
        nodes.remove(n.id);
    }

    @Override
    public void expandDirectChildren(T id) {
        synchronized (this) {
            for (Node<T> child : node(id).children) {
                child.visible = true;
            }
        }
        changed();
    }

    @Override
    public void expandEverythingBelow(T id) {
        synchronized (this) {
            setBelow(node(id), true);
        }
        changed();
    }

    @Override
    public void collapseChildren(T id) {
        synchronized (this) {
            Node<T> n = node(id);
            if (n == root) {
                for (Node<T> child : n.children) {
                    setBelow(child, false);
                }
            } else {
                setBelow(n, false);
            }
        }
        changed();
    }

    private void setBelow(Node<T> n, boolean visible) {
        for (Node<T> child : n.children) {
            child.visible = visible;
            setBelow(child, visible);
        }
    }

    @Override
    public synchronized List<T> getVisibleList() {
        if (visibleCache == null) {
            List<T> list = new ArrayList<T>();
            collectVisible(root, list);
            visibleCache = list;
        }
        return new ArrayList<T>(visibleCache);
    }

    private void collectVisible(Node<T> n, List<T> out) {
        for (Node<T> child : n.children) {
            if (child.visible) {
                out.add(child.id);
                collectVisible(child, out);
            }
        }
    }

    @Override
    public synchronized int getVisibleCount() {
        return getVisibleList().size();
    }

    @Override
    public void clear() {
        synchronized (this) {
            root.children.clear();
            nodes.clear();
        }
        changed();
    }

    @Override
    public void refresh() {
        changed();
    }

    private void changed() {
        List<DataSetObserver> copy;
        synchronized (this) {
            visibleCache = null;
            copy = new ArrayList<DataSetObserver>(observers);
        }
        for (DataSetObserver o : copy) {
            o.onChanged();
        }
    }

    @Override
    public synchronized void registerDataSetObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    @Override
    public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
