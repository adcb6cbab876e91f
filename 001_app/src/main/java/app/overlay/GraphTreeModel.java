/*
 * Presents a graph to Swing as a two-level tree: one fixed root object whose children are the
 * graph's nodes, each node being a leaf. Listeners are kept in a list and hear of changes only
 * through fireTreeStructureChanged, which callers must invoke after the graph changes.
 */
package app.overlay;

import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class GraphTreeModel implements TreeModel {
	private EdgeList listeners;
	private Graph graph;
	/**
	 * The root is compared by identity everywhere, so only this exact object is treated as the
	 * root.
	 */
	private Object rootValue = "ROOT";

	public GraphTreeModel(Graph g) {
		graph = g;
		listeners = new EdgeList();
	}

	public Object getChild(Object parent, int i) {
		if (parent == rootValue) {
			NodeIterator it = graph.nodes();
			// Advances i steps from the start, so lookup costs grow with i; for i = 2 the iterator
			// moves twice before getFirst is read.
			for (int j = 0; j < i; it.next(), j++) {
			}

			return it.getFirst();
		} else {
			return null;
		}
	}

	public int getChildCount(Object parent) {
		return (parent == rootValue ? graph.getNodeCount() : 0);
	}

	public int getIndexOfChild(Object parent, Object child) {
		// The node's own index is used as its position, which agrees with getChild only while
		// iteration order follows those indices.
		return (parent == rootValue ? ((Node)child).getIndex() : 0);
	}

	public Object getRoot() {
		return rootValue;
	}

	public boolean isLeaf(Object parent) {
		return (parent != rootValue);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.addLast(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}

	/**
	 * Edits made through the tree are ignored.
	 */
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	public void fireTreeStructureChanged() {
		if (!listeners.isEmpty()) {
			// Listeners are copied into an array first, so a listener that removes itself while
			// being notified does not disturb the loop.
			TreeModelListener[] array = new TreeModelListener[listeners.size()];
			listeners.toArray(array);
			for (int i = 0; i < array.length; i++) {
				array[i].treeStructureChanged(new TreeModelEvent(rootValue, new TreePath(rootValue)));
			}
		}
	}
}
