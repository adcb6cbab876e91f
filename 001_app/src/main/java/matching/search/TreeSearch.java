package matching.search;

import java.util.Iterator;

import app.graph.Graph;
import app.graph.Node;

/**
 *  Simple search order that walks the nodes of the graph and the arcs
 *  of a node in the order the graph provides them.
 */
class TreeSearch extends SearchBase {

		TreeSearch() {
		}

		TreeSearch (Graph tree) {
			super (tree);
		}

		/**
		 * The iterators read the root when created, so nothing is prepared on attach.
		 */
		protected void onAttach() {		// nothing to be done here
		}
/*
 *  Iterates over the arcs of the given node.
 */
		Iterator iteratorFrom (Node start) {
			// A fresh iterator per call, each with its own cursor.
			return new NodeEdgeIterator (this, start);
		}
/*
 *  Iterates over the nodes of the root graph.
 */
		Iterator iterator() {
			return new TreeNodeIterator (this);
		}
	}
