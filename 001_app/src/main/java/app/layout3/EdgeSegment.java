/*
 * Holds one face as a circular list of directed arcs and edits that list in place. Arcs are
 * appended in traversal order through addEdge, and the splice methods find a target arc by a
 * linear scan from the first slot before changing the list around it. spliceEdge, insertEdges and
 * replaceEdgeWith leave the face unchanged when the target arc is absent.
 */
package app.layout3;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;

/** Class EdgeSegment
    Representing a Face with the use of a (circular) nodelist of the faces edges.
*/
public class EdgeSegment {
	private NodeList edges;
	EdgeSegment() {
		this.edges = new NodeList();
	}
	public int edgeCount() {
		return this.edges.size();
	}

	//checks if node is the source of an edge of this face
	public boolean containsNode(Node node){
		// Checks only source nodes, so a node reached only as a target does not count.
		for(ArcIterator it = this.edgeIterator(); it.hasNext(); it.next()){
			if(it.edge().getSource() == node){
				return true;
			}
		}
		return false;
	}

	//edge-elements
	public ArcIterator edgeIterator() {
		return this.edges.listCursor();
	}
	
	public ArcIterator edges() {
		return edgeIterator();
	}

	//EdgeWalker for Pairwise iteration
	public EdgeWalker getEdgeWalker() {
		return new EdgeWalkerImpl(this.edges.listCursor());
	}

	//splice elements
	void addEdge(Arc edge) {
		edges.append(edge);
	}

	public void addTwinEdge(Arc edge, Arc twinEdge) {
		Node node = edge.getSource();
		Slot pos = null;

		// pos becomes the first slot whose arc starts at the source of edge; both arcs are
		// inserted at that one slot.
		for (Slot slot = edges.firstSlot(); slot != null; slot = edges.succ(slot)) {
		    Arc elem = (Arc) slot.getElement();
			if (elem.getSource().equals(node)) {
				pos = slot;
				break;
			}
		}
		// If no arc starts at that node, pos stays null and insert receives null.
		edges.insert(edge, pos);
		edges.insert(twinEdge, pos);
	}

	public void spliceEdge(Arc edge, Arc dummyEdge, Arc triEdge) {
		Slot slot = null;
		for (slot = edges.firstSlot(); slot != null; slot = edges.succ(slot)) {
			Object elem = slot.getElement();
			if (elem.equals(edge)) {
				break;
			}
		}
		if (slot == null) {
			return;
		}
		// Both arcs go in at the matched slot before it is removed, so they take the original
		// arc's place.
		this.edges.insert(dummyEdge, slot);
		this.edges.insert(triEdge, slot);
		this.edges.removeSlot(slot);
	}

	void insertEdges(Arc edge, NodeList dummyEdges) {
		Slot slot = null;
		for (slot = edges.firstSlot(); slot != null; slot = edges.succ(slot)) {
			if (slot.getElement().equals(edge))
				break;
		}
		if (slot == null)
			return;
		// Every dummy arc is inserted at the same slot, in cursor order, before the original slot
		// is dropped.
		for (ArcIterator it = dummyEdges.cursor(); it.hasNext(); it.next()) {
			Arc e = it.edge();
			this.edges.insert(e, slot);
		}
		this.edges.removeSlot(slot);
	}

	void replaceEdgeWith(Arc origEdge, Arc dummyEdge, Arc triEdge) {
		Slot slot = null;
		for (slot = edges.firstSlot(); slot != null; slot = edges.succ(slot)) {
			if (slot.getElement().equals(origEdge)) {
				break;
			}
		}
		if (slot == null) {
			return;
		}
		// Wrapping to the first slot keeps the list circular, so for the last arc the dummy must
		// be the first arc.
		Slot nextSlot = edges.succ(slot);
		if (nextSlot == null) {
			nextSlot = edges.firstSlot();
		}
		// Given [a, d, b] with origEdge a and dummyEdge d, the face becomes [triEdge, b].
		if (edges.elementAt(nextSlot) != dummyEdge) {
			return;
		}
		this.edges.removeSlot(nextSlot);
		slot.setValue(triEdge);
	}

	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Edges: ");
		for (ArcIterator it = this.edgeIterator(); it.hasNext(); it.next()) {
			Arc e = it.edge();
			buf.append(e.toString()).append(" ");
		}
		return buf.toString();
	}//end toString

}//end class
