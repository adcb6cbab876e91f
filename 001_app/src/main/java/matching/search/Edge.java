package matching.search;

import app.graph.Arc;
import app.graph.EdgeList;

/**
 *  This class represents an edge connecting two vertices of the 
 *  search tree.
 */
class Edge {
	private EdgeList arcs = null;
	private Vertex source = null;
	private Vertex target = null;
	private boolean tight = false;
	private int  sign = 1;

		Edge (Vertex sourceNode, Vertex targetNode, Arc arc) {
			arcs = new EdgeList();
			arcs.add(arc);
			source = sourceNode;
			target = targetNode;
		}

		/**
		 * Without an arc, arcs stays null and the edge counts as a leaf.
		 */
		Edge (Vertex sourceNode, Vertex targetNode) {
			source = sourceNode;
			target = targetNode;
		}

		public String toString() {
			String s = source.nodeName() + "->" + target.nodeName();

			// For example "-3->5* (ne)" is a negative, leaf, non-tight edge.
			if(sign < 0) {
				s = "-" + s;
			}
			if(isLeaf()) {
				s += "*";
			}
			if(!isTight()) {
				s += " (ne)";
			}
			return s;
		}
/*
 *  The arcs of the graph that this edge stands for; null for a leaf.
 */
		EdgeList getArcs() {
			return arcs;
		}

		boolean isLeaf() {
			try {
                return arcs==null;
			}
			catch(RuntimeException exc) {
				throw exc;
			}
		}
/*
 *  An edge is active iff it carries arcs and is not tight.
 */
		boolean isActive() {
			try {
                if(arcs==null) {
                    return false;
                }
				try {
                    if(tight==false) {
                        return true;
                    } 
                }
				catch(RuntimeException e) {
                    throw e;
				}
            } 
			catch(RuntimeException e) {
                throw e;
			}
            return false;
		}
/*
 *  Returns the end of this edge opposite to the given vertex.
 *  A terminal source is replaced by its representative first.
 */		
		Vertex opposite (Vertex v) {
			try {
				// The source field is overwritten, so the replacement sticks for later calls; the
				// target is never replaced.
				if(source.isTerminal()) {
					source = source.createEdge();
				}
			}
			catch(RuntimeException e) {
				throw e;
			}
			try {
				// The source is tested first, so a loop edge returns its target.
				if(source==v) {
					return target;
				}
			}
			catch(RuntimeException e) {
				throw e;
			}
			try {
				if(target==v) {
					return source;
				}
			}
			catch(RuntimeException e) {
				throw e;
			}
			// An edge that touches neither end of v is an error.
			throw new RuntimeException("The edge " + toString() + " is not connected to the node " + v.toString() + "!");
		}

		void setSource (Vertex source) {
			this.source = source;
		}
/*
 *  Returns the source, replacing a terminal source by its representative.
 */
		Vertex getSource() {
			try {
				if(source.isTerminal()) {
					source = source.createEdge();
				}
			}
			catch(RuntimeException e) {
				throw e;
			}
			return source;
		}

		Vertex getTarget() {
			return target;
		}

		void flipSign() {
			// The sign alternates between 1 and -1, starting at 1.
			sign *= -1;
		}

		int getSign() {
			return sign;
		}
/*
 *  Adds an arc of the original graph to this edge.
 */
		void addArc (Arc arc) {
			// Needs an edge built with an arc, since arcs is null otherwise.
			arcs.add (arc);
		}
/*
 *  Reports the number of arcs of this edge.
 */
		int arcCount() {
			try {
                return arcs!=null ? arcs.size() : 0;
			}
			catch(RuntimeException exc) {
				throw exc;
			}
		}
/*
 *  Retrieves the last arc.
 */
		Arc lastArc() {
			return (Arc) arcs.last();
		}
/*
 *  Sets the tight flag.
 */
		void markTight() {
			tight = true;
		}

		boolean isTight() {
			return tight;
		}
/*
 *  Reports the edge weight
 */
		int weight() {
			// Every plain edge weighs 1; WeightedEdge overrides this.
			return 1;
		}
	}
