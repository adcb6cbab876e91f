/*
 * Mirrors the context's nested graphs as a Swing tree by keeping one child list per tree parent in
 * childrenMap, filled once at construction by a depth-first walk and kept in comparator order when
 * a comparator is set. JTree reads the structure only through getChild, getChildCount and
 * getIndexOfChild, which all go through childrenOf, while findParent caches each node's tree
 * parent in parentCache. Package classes change the lists through the static insert and remove
 * helpers. Selection state is gathered into pendingSelection by rebuildSelectable or
 * markSelectable and pushed back to the graphs by applySelection. dispose must be the last call,
 * since it nulls the maps.
 */
package app.graph.group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import app.config.ArraySorter;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.overlay.EditableValue;

/**
 * A tree model that presents the nested graphs of a <code>GraphContext</code> as a Swing tree. Each node is a child
 * of the graph that contains it, and a node owning a child graph has the nodes of that graph as children. Children
 * can be kept sorted by a comparator. If a node's graph implements <code>EditableValue</code>, the node's value can
 * be edited directly from the tree view.
 *
 * @see GraphContext
 * @see javax.swing.tree.TreeModel
 */
public class GraphTreeModel implements TreeModel {

    GraphContext context;
    ArrayList treeListeners;
    /**
     * Keys are tree parents (the root graph or nodes), values are the live ArrayLists that
     * childrenOf hands out, so sorting or inserting into a returned list changes the tree
     * directly.
     */
    Map childrenMap;
    /**
     * Maps a node to its tree parent; written by findParent and cleared per node by removeNode.
     */
    Map parentCache;
    Set pendingSelection;
    ModelListener modelListener;
    Comparator comparator;
    /**
     * True only while applySelection iterates pendingSelection; rebuildSelectable returns early
     * meanwhile, so it cannot clear the set mid-iteration, which would otherwise raise
     * ConcurrentModificationException.
     */
    boolean syncing;

    private static final byte STATE_NEW = 0;
    private static final byte STATE_ADDED = 1;
    private static final byte STATE_REMOVED = 2;
    private static final byte STATE_CHANGED = 3;

    public GraphTreeModel(GraphContext context) {
        this.context = context;
        modelListener = new ModelListener(this);
        treeListeners = new ArrayList();
        childrenMap = new HashMap();
        parentCache = new HashMap();
        pendingSelection = new HashSet();
        context.addListener(modelListener);
        // Runs after the maps exist because insertNode writes to them; no comparator is set yet,
        // so nodes are appended in iteration order until setComparator re-sorts.
        addSubtree(context.getRootNode());
    }

    /**
     * After this, any query fails on the null maps. GraphTree.resetModels swaps in another model
     * before calling this, so the JTree never asks a disposed model.
     */
    public void dispose() {
        treeListeners = null;
        childrenMap = null;
        parentCache = null;
        pendingSelection = null;
        context.removeListener(modelListener);
        context = null;
        modelListener = null;
    }

    /**
     * Each node is inserted under its cached parent and its child graph is walked before the
     * cursor advances, so ancestors always get their lists before their descendants.
     */
    private void addSubtree(Graph g) {
        NodeIterator cursor = g.nodeIterator();
        while (cursor.hasNext()) {
            Node n = cursor.getFirst();
            insertNode(n);
            if (context.hasChildGraph(n)) {
                Graph child = context.getChildGraph(n);
                addSubtree(child);
            }
            cursor.advance();
        }
    }

    /**
     * Re-sorts every existing list in place. A null comparator leaves the current order untouched,
     * and later inserts then simply append.
     */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
        sortSubtree(getRoot());
    }

    /**
     * Recurses through every stored list starting at the root; childrenOf also creates empty lists
     * for leaves along the way.
     */
    private void sortSubtree(Object root) {
        if (hasComparator()) {
            ArrayList children = childrenOf(root);
            ArraySorter.sort(children, comparator);
            Iterator i = children.iterator();
            while (i.hasNext()) {
                sortSubtree(i.next());
            }
        }
    }

    public Comparator getComparator() {
        return comparator;
    }

    private boolean hasComparator() {
        return comparator != null;
    }

    /**
     * A node whose context parent is null is a top-level node and is mapped to the root graph, so
     * a null parent is never cached.
     */
    private Object findParent(Object obj) {
        Object parent = parentCache.get(obj);
        if (parent == null) {
            Node n = (Node) obj;
            parent = context.parentOf(n);
            if (parent == null) {
                parent = context.getRootNode();
            }
            parentCache.put(n, parent);
        }
        return parent;
    }

    public void addTreeModelListener(TreeModelListener l) {
        treeListeners.add(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
        if (treeListeners != null) {
            treeListeners.remove(l);
        }
    }

    public Object getChild(Object parent, int index) {
        return childrenOf(parent).get(index);
    }

    public int getChildCount(Object parent) {
        return childrenOf(parent).size();
    }

    /**
     * Returns -1 when the child is not in the parent's list, as ArrayList.indexOf does.
     */
    public int getIndexOfChild(Object parent, Object child) {
        return childrenOf(parent).indexOf(child);
    }

    public Object getRoot() {
        return context.getRootNode();
    }

    /**
     * Group nodes and nodes with a child graph are never leaves, even when their child list is
     * empty; objects that are not nodes, such as the root graph, are never leaves either.
     */
    public boolean isLeaf(Object node) {
        if (node instanceof Node) {
            Node n = (Node) node;
            if (n.getGraph() == null) {
                return true;
            }
            if (context.isGroupNode(n)) {
                return false;
            }
            if (context.hasChildGraph(n)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Only nodes whose graph is an EditableValue accept edits. After committing the node's own
     * graph, the loop commits each enclosing graph outward: for a node in C, where C is nested in
     * B and B in A, it commits C, then B, then A, and stops when getNodeOf finds no owner above A.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        Object target = path.getLastPathComponent();
        if (target instanceof Node) {
            Node n = (Node) target;
            if (n.getGraph() instanceof EditableValue) {
                EditableValue v = (EditableValue) n.getGraph();
                v.beginEdit(new Bundle(n).newCursor());
                v.setValueAt(n, newValue.toString());
                v.commit();
                GraphContext c = GraphContext.contextOf(v);
                if (c != null) {
                    Node p = c.getNodeOf(v);
                    while (p != null) {
                        v = (EditableValue) p.getGraph();
                        v.commit();
                        p = c.getNodeOf(p.getGraph());
                    }
                }
            }
        }
    }

    private int indexInParent(Object c) {
        return childrenOf(findParent(c)).indexOf(c);
    }

    /**
     * inserts a node into this tree, returning the inserted position.
     */
    private int insertNode(Object newNode) {
        // The binary search is only valid because the list is already in comparator order, kept by
        // setComparator and by every insert. For [a, c, e] and new node d, binarySearch returns
        // -3, so pos becomes 2 and d lands before e. An equal element found is shifted right.
        ArrayList children = childrenOf(findParent(newNode));
        if (hasComparator()) {
            int pos = Collections.binarySearch(children, newNode, comparator);
            if (pos < 0) {
                pos = -pos - 1;
            }
            children.add(pos, newNode);
            return pos;
        } else {
            children.add(newNode);
            return children.size() - 1;
        }
    }

    /**
     * Returns -1 and leaves the cache alone when the node is not listed under its parent.
     */
    private int removeNode(Object n) {
        List children = childrenOf(findParent(n));
        int pos = children.indexOf(n);
        if (pos >= 0) {
            children.remove(pos);
            parentCache.remove(n);
        }
        return pos;
    }

    /**
     * Any lookup, even for an unknown object, stores a new empty list under it.
     */
    private ArrayList childrenOf(Object node) {
        ArrayList children = (ArrayList) childrenMap.get(node);
        if (children == null) {
            children = new ArrayList();
            childrenMap.put(node, children);
        }
        return children;
    }

    /**
     * The node's graph must be an EditableValue or the cast fails; a node without a graph is
     * skipped.
     */
    void markSelectable(Node n) {
        EditableValue edit = (EditableValue) n.getGraph();
        if (edit != null && edit.isSelected(n)) {
            pendingSelection.add(n);
        }
    }

    /**
     * Rebuilds the set of selected nodes by walking all graphs starting from the root.
     */
    void rebuildSelectable() {
        // Uses an explicit stack instead of recursion. The root and every child graph are cast to
        // EditableValue, so each must implement it.
        if (syncing) {
            return;
        }
        pendingSelection.clear();
        List stack = new ArrayList();
        stack.add(getRoot());
        while (!stack.isEmpty()) {
            EditableValue value = (EditableValue) stack.remove(stack.size() - 1);
            NodeIterator cursor = value.nodeIterator();
            while (cursor.hasNext()) {
                Node node = cursor.getFirst();
                if (value.isSelected(node)) {
                    pendingSelection.add(node);
                }
                if (context.hasChildGraph(node)) {
                    stack.add(context.getChildGraph(node));
                }
                cursor.advance();
            }
        }
    }

    /**
     * Reselects all collected nodes as a whole, ignoring re-entrant calls while doing so.
     */
    void applySelection() {
        // The set is cleared only after every node has been reselected; nodes that have since lost
        // their graph are skipped.
        if (!syncing) {
            syncing = true;
            try {
                Iterator i = pendingSelection.iterator();
                while (i.hasNext()) {
                    Node node = (Node) i.next();
                    EditableValue value = (EditableValue) node.getGraph();
                    if (value == null) {
                        continue;
                    }
                    value.setSelected(node, true);
                }
                pendingSelection.clear();
            } finally {
                syncing = false;
            }
        }
    }

    /**
     * These static accessors let package classes reach the private list operations for a model
     * passed explicitly.
     */
    static int insertNodeOf(GraphTreeModel model, Node n) {
        return model.insertNode(n);
    }

    static int removeNodeOf(GraphTreeModel model, Node n) {
        return model.removeNode(n);
    }

    static int indexInParentOf(GraphTreeModel model, Node n) {
        return model.indexInParent(n);
    }

    static boolean hasComparatorOf(GraphTreeModel model) {
        return model.hasComparator();
    }

    public static Comparator createLabelComparator() {
        return new LabelComparator();
    }

    public static Comparator createReverseComparator() {
        return new ReverseComparator();
    }

    public static Comparator createSelectionComparator(GraphContext context) {
        return new SelectionOrderComparator(context);
    }
}
