package matching.search;

import java.util.Iterator;

import app.graph.Graph;
import app.graph.Node;

/** 
 *  Base class of a search order on a graph.
 *  A search order is attached to a root graph and provides iterators
 *  over the nodes of the graph and over the elements reachable from a node.
 */
abstract class SearchBase {
	Graph     root = null;

		/**
		 * This form leaves root null until attachRoot is called.
		 */
		SearchBase() {
		}

		SearchBase(Graph root) {
			attachRoot(root);
		}
/*
 *  Links the class to the root object and notifies the derived class
 *  about the attachment.
 */
		void attachRoot(Graph root) {
			// The root is stored before onAttach runs, so a derived class can already read it
			// there.
			this.root = root;
			onAttach();
		}
/*
 *  Called whenever a new root has been attached.
 */
		protected abstract void onAttach();
/*
 *  Iterates over the elements reachable from the given node.
 */
		abstract Iterator iteratorFrom(Node start);
/*
 *  Iterates over the nodes of the root graph.
 */
		abstract Iterator iterator();
	}
