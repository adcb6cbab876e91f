/*
 * Splits the edges at one node that face a given side into a primary list, a secondary list and at
 * most one anchor edge. partition walks the node's edges in reverse cursor order and skips any
 * whose side does not match the requested one. Each remaining edge is sorted by its label letters,
 * which are compared pairwise through areCompatible.
 */
package layout.orthogonal.flow;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.sweep.LayoutContext;
import app.sweep.PortSide;

/*package*/ class EdgePartition
{
	final NodeList secondaryEdges ;
	final NodeList primaryEdges ;
	final Arc anchorEdge ;

	private EdgePartition(NodeList primaryEdges, NodeList secondaryEdges, Arc anchorEdge)
	{
		this.primaryEdges = primaryEdges ;
		this.secondaryEdges = secondaryEdges ;
		this.anchorEdge = anchorEdge ;
	}

	static EdgePartition partition(Node node, PortSide side, final LayoutContext context)
	{
        NodeList primaryEdges = new NodeList() ;
        NodeList secondaryEdges = new NodeList() ;

		String label ;
		Arc e, anchorEdge = null ;

		final OrthogonalEmbedding layoutGraph = context.getLayoutGraph() ;
		for (ArcIterator itor = node.newReverseCursor() ; itor.hasNext() ; itor.advance()) {
			e = itor.getNode() ;

			if (!context.getSide(e).matches(side)) continue ;

			label = context.getLabel(e) ;

			// An edge into a port node is judged by the edge before its linked edge in the face;
			// isPairable throws IllegalStateException unless that edge starts where this one ends
			// and this edge has a one-letter label.
			if (context.isPortNode(e.getTarget())) {
				// edges to a port node are classified together with the edge preceding their linked edge
				if (isPairable(e, layoutGraph.getPrevInFace(layoutGraph.getLinkedEdge(e)), context)) {
					primaryEdges.add(e) ;
				} else {
					secondaryEdges.add(e) ;
				}

				continue ; // done processing
			}

			// A one-letter label marks the anchor, and a second such edge at the same side throws
			// IllegalStateException; labels of two or more letters are sorted by their first two
			// letters only.
			if (label.length()==1) {
				if (anchorEdge != null) {
					throw new IllegalStateException() ;
				}
				anchorEdge = e ;
			}
			else if (isCompatibleLabel(label)) {
				primaryEdges.add(e) ;
			} else {
				secondaryEdges.add(e) ;
			}
		}

		return new EdgePartition(primaryEdges, secondaryEdges, anchorEdge) ;
	}


	/**
	 * Test if the sides of left and leftPrev are compatible; leftPrev must start where left ends.
	 */
	private static boolean isPairable(Arc left, Arc leftPrev, LayoutContext context)
	{
		if (context.isPortNode(left.getTarget()) && context.getLabel(left).length()==1 && left.getTarget()==leftPrev.getSource()) {
			return areCompatible(context.getSide(left), context.getSide(leftPrev)) ;
		} else {
			throw new IllegalStateException() ;
		}
	}

	private static boolean isCompatibleLabel(String label)
	{
		if (label.length()<2) {
			throw new IllegalStateException() ;
		}

		PortSide side1 = PortSide.of(label.charAt(0)) ;
		PortSide side2 = PortSide.of(label.charAt(1)) ;

		return areCompatible(side1, side2) ;
	}

	private static boolean areCompatible(PortSide side1, PortSide side2)
	{
		// Accepts NORTH then EAST, SOUTH then WEST, EAST then SOUTH, and for any other first side
		// only a second side of NORTH; for example (EAST, SOUTH) is true and (EAST, NORTH) is
		// false.
		return (PortSide.NORTH.matches(side1)) ?
				PortSide.EAST.matches(side2) :
				(PortSide.SOUTH.matches(side1)) ?
				PortSide.WEST.matches(side2) :
				(PortSide.EAST.matches(side1)) ?
				PortSide.SOUTH.matches(side2) :
				PortSide.NORTH.matches(side2) ;
	}
}
