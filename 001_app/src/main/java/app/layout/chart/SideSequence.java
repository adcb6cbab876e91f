package app.layout.chart;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.geom.Distance;

/**
 * Groups the edges of one node by the side they attach to and walks the sides from most edges to
 * fewest. Side indices: 0 upper, 1 lower, 2 left, 3 right.
 */
class SideSequence {
	
	private final RouterOwner owner;
	
	// sides[i] holds the edges attached to side i; order lists the side indices
	// from the side with the most edges to the side with the fewest
	private LayoutGraph graph;
	private int[] order;
	private int currIndex;
	private NodeList[] sides;
	private Node node;
	
	public SideSequence(
		final RouterOwner owner, final Node n, final Attributes filter) {
		this.owner = owner;
		sides = new NodeList[4];
		order = new int[4];
		
		// Iteration starts on the fullest side; advance() moves past it, so callers read
		// currentSide() before the first advance().
		currIndex = 0;

		for (int i = 0; i < 4; ++i) {
			sides[i] = new NodeList();
		}
		node = n;
		graph = (LayoutGraph) node.getGraph();
		
		if (filter == null) {
			assignAllEdges();
		} else {
			assignEdges(filter);
		}
		
		// Runs after the edges are assigned, because the order is ranked by the final side sizes.
		computeOrder();
	}

	/**
	 * Only sides holding at least one edge with the filter flag set keep their edges; every other
	 * side ends up empty.
	 */
	private void assignEdges(final Attributes filter) {
		final boolean[] loops = new boolean[4];
		
		for (final ArcIterator aIt = node.newLinkedCursor(); aIt.hasNext(); aIt.advance()) {
			final Arc e = aIt.current();

			// check whether e is to be considered
			if (RouterOwner.attributesOf(owner).getBool(e)) {
				continue;
			}
				
			// Picks the path end that touches this node: the first two points for the source, the
			// last two for the target. A path needs at least two points.
			final boolean wouldBeSource = (node == e.getSource());

			
			final EdgeList edgeList = graph.getEdgeFullPoints(e);
			
			final Distance p1, p2;				
			final int numEdgePoints = edgeList.size();
			if (wouldBeSource) { 
				p1 = (Distance) edgeList.get(0);
				p2 = (Distance) edgeList.get(1);
			} else {
				p1 = (Distance) edgeList.get(numEdgePoints - 1); 
				p2 = (Distance) edgeList.get(numEdgePoints - 2);
			}
				
			// sideOf() expects the node anchor first, then remaining points
			final int s = sideOf(p1, p2);
			// -9 marks a first segment that is neither horizontal nor vertical; such edges join no
			// side.
			if (s != -9) {
				sides[s].add(e);
				if (filter.getBool(e)) {
					loops[s] = true;
				}
			}
		}
		
		// remove all sides which have no edge with the filter flag set
		for (int i = 0; i < 4; ++i) {
			if (! loops[i]) {
				sides[i].clear();
			}
		}
	}

	private void assignAllEdges() {
		for (final ArcIterator aIt = node.newLinkedCursor(); aIt.hasNext(); aIt.advance()) {
			final Arc e = aIt.current();
			final boolean wouldBeSource = (node == e.getSource());
			
			final EdgeList edgeList = graph.getEdgeFullPoints(e);
			
			final Distance p1, p2;				
			final int numEdgePoints = edgeList.size();
			if (wouldBeSource) { 
				p1 = (Distance) edgeList.get(0);
				p2 = (Distance) edgeList.get(1);
			} else {
				p1 = (Distance) edgeList.get(numEdgePoints - 1); 
				p2 = (Distance) edgeList.get(numEdgePoints - 2);
			}
				
			// sideOf() expects the node anchor first, then remaining points
			final int s = sideOf(p1, p2);
			if (s != -9) {
				sides[s].add(e);
			}
		}
	}

	/**
	 * Compares the second point with the node center: same x gives upper (0) or lower (1), same y
	 * gives left (2) or right (3). The 0.01 tolerance absorbs rounding.
	 */
	private int sideOf(final Distance nodeAnchor, final Distance secondPoint) {
		// both points share the x-coord: the edge is vertical and hits the upper or lower side
		if (Math.abs(nodeAnchor.x - secondPoint.x) < 0.01) {
			// vertical center of the node
			final double mid = graph.getY(node) + graph.getHeight(node) / 2;
			return (secondPoint.y <= mid ? 0 : 1);
		}
		
		// both points share the y-coord: the edge is horizontal and hits the left or right side
		if (Math.abs(nodeAnchor.y - secondPoint.y) < 0.01) {
			// horizontal center of the node
			final double mid = graph.getX(node) + graph.getWidth(node) / 2;
			return (secondPoint.x <= mid ? 2 : 3);
		}
		
		// Diagonal first segment: no side.
		return -9;
	}

	private void computeOrder() {
		// A strict > keeps the lowest index among tied largest sides; the <= for worst keeps the
		// highest index among tied smallest sides. Example: all sizes 0 give best 0 and worst 3.
		int best = Integer.MIN_VALUE;
		int bestIndex = -1;
		int worst = Integer.MAX_VALUE;
		int worstIndex = -1;
		for (int i = 0; i < 4; ++i) {
			if (sides[i].size() > best) {
				bestIndex = i; best = sides[i].size();
			} 
			if (sides[i].size() <= worst) { 
				worstIndex = i; worst = sides[i].size();
			}
		}
		
		order[0] = bestIndex;
		order[3] = worstIndex;		
		
		// the two remaining sides follow, the one with more edges first
		int[] rest=new int[2];
		rest[0]=0; rest[1]=0;
		// Collects the two indices that are neither best nor worst; each newer one shifts into
		// rest[0]. Example: best 0 and worst 3 give rest = {2, 1}.
		for (int i = 0; i < 4; ++i) {
			if (i == worstIndex || i == bestIndex) {
				continue;
			}
			rest[1] = rest[0]; rest[0]=i;
		}
		
		// On a tie rest[1], the lower index, comes first.
		if (sides[rest[0]].size() > sides[rest[1]].size()) {
			order[1] = rest[0];
			order[2] = rest[1];
		} else {
			order[1] = rest[1];
			order[2] = rest[0];
		}
	}
	
	public void reset() {
		currIndex = 0;
	}
	
	/**
	 * Returns false once all four sides have been visited; currentSide() must not be called after
	 * that.
	 */
	public boolean advance() {
		++currIndex;
		
		return (currIndex >= 0 && currIndex < 4); 
	}
	
	public NodeList currentSide() {
		return sides[order[currIndex]];
	}
	
	public int currentSideIndex() {
		return order[currIndex];
	}

	/**
	 * Maps a direction bit to a side: 1 upper, 2 lower, 4 right, 8 left. Any other value returns
	 * null.
	 */
	public NodeList sideFor(final byte dir) {
		NodeList n = null;
		
		switch (dir) {
		case 1: 
			n = sides[0];
			break;
		case 2:
			n = sides[1];
			break;
		case 4:
			n = sides[3];
			break;
		case 8:
			n = sides[2];
			break;
		}
		
		return n;
	}
	
	public String toString() {
		final StringBuffer b = new StringBuffer();
		b.append("[n: ").append(node);
		b.append("; sequence = (");
		for (int i = 0; i < 3; ++i) {
			b.append(order[i]).append(", ");
		}
		b.append(order[3]).append(")");
		b.append("; currIndex = ").append(currIndex).append("]");
		
		return b.toString();
	}
}
