/*
 * Charges a fixed amount, the current node's spacing penalty, when a route passes group nodes
 * other than its own source or target. prepare must run first: it reads the amount, turns the
 * stage off unless that amount is positive, and captures the payloads and segment bounds.
 * computePenalty checks a node and its anchor. applyPenalties checks the candidate edge and gives
 * every candidate the same amount.
 */
package app.graph.route;

import app.graph.Node;
import app.layout2.Spacing;
import app.layout2.routing.GroupingTree;
import app.geom.Rect;
import java.util.Arrays;
import java.util.List;

class MinGroupEdgePenalty extends LayoutStage {
	
	private double penalty;

	private Object firstGroupNode;

	private Object secondGroupNode;
	
	private Rect leftBounds;
	
	private Rect rightBounds;
	
	private GroupingTree edgeIndex;
	
	private boolean active;
	
	protected void clearState() {
		super.clearState();
		firstGroupNode = null;
		secondGroupNode = null;
		leftBounds = null;
		rightBounds = null;
		edgeIndex = null;
	}
	
	protected void setContext(LayoutContext context) {
		super.setContext(context);
		// context must not be null; the grouping is cached for the group-node checks.
		edgeIndex = context.getGrouping();
	}
	
	protected void prepare(EdgeStep step) {
		super.prepare(step);
		penalty = step.getCurrentNode().getPenaltySettings().getSpacing();
		active = (penalty > 0.0);
		
		if (active) {
			firstGroupNode = step.getRequest().getSourceItem().getPayload();
			secondGroupNode = step.getRequest().getTargetItem().getPayload();
			leftBounds = step.getNodeSegment().getBounds();
			rightBounds = step.getEdgeSegment().getBounds();
		}
	}
	
	protected double computePenalty(RouteNode node) {
		
		if (!active) {
			return 0.0;
		}
		
		double p = 0.0;
		
		// Only anchored nodes are checked, and the penalty is added once even if both boxes are
		// blocked.
		if (node.getAnchor() != null) {
			
			EdgeData e0 = node.getBox();
			EdgeData e1 = node.getAnchor().getBox();
			
			boolean b0 = isBlockedNode(e0);
			boolean b1 = isBlockedNode(e1);
			
			if (b1 || b0) {
				p += penalty;	
			}
		}
		
		return p;
	}
	
	void applyPenalties(RouteNode node, EdgeData edge,
			CandidatePoint[] points, EdgeSegment[] candidates, 
			double[] p, double[] q) {
		
		if (!active) {
			reportPenalty("punish minimal group node to edge distance", 0.0, false);
			return;
		}
		
		double p0 = 0.0; 
		
		if (isViolatingEdge(node, edge)) {
			p0 = penalty; 
		}
			
		if (p0 > 0.0) {
			// Without a violation, p is left unchanged rather than zeroed.
			Arrays.fill(p, p0);
		}
		
		reportPenalty("punish minimal group node to edge distance", p0, false);
	}

	/**
	 * True when an out-list group node other than the source payload does not intersect the edge
	 * segment bounds.
	 */
	private boolean isBlockedNode(EdgeData e) {
		
		for (Node out : (List<Node>) getOutEdges(e)) {
			
			boolean b = edgeIndex.isGroupNode(out);
			
			if (!b || out == firstGroupNode) {
				continue;
			}
			
			Rect r0 = getContext().getGraph().getNodeBounds(out);
			
			if (!r0.intersects(rightBounds)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * A group node in the edge's out list, in neither of this box's lists and clear of the edge
	 * segment bounds, is a violation. A group node from this box's out list, in neither of the
	 * edge's lists, is allowed in three cases: it is clear of those bounds, or the chain crosses
	 * no group and it is the source payload, or it overlaps the node segment bounds and is the
	 * target payload.
	 */
	private boolean isViolatingEdge(RouteNode node, EdgeData edge) {
		
		EdgeData e0 = node.getBox();
		
		List ownInEdges = getInEdges(e0);
		List ownOutEdges = getOutEdges(e0);
		
		Node firstN1 = findFreeEdge(ownOutEdges, getOutEdges(edge), ownInEdges);

		if (firstN1 != null) {
			if (!overlapsRight(firstN1)) {
				return true;
			}
		}
		
		Node secondN1 = findFreeEdgeFrom(ownOutEdges, getOutEdges(edge), getInEdges(edge));
		
		if (secondN1 == null) {
			return false;
		}
		
		if (!overlapsRight(secondN1)) {
			return false;
		} 

		boolean leftOverlaps = overlapsLeft(secondN1);
		boolean notCrossingGroup = !isCrossingGroup(node);
		
		boolean valid = (notCrossingGroup && secondN1 == firstGroupNode) || 
						(notCrossingGroup && leftOverlaps && secondN1 == secondGroupNode);
		
		return !valid;
	}
	
	/**
	 * b0 stays true while every box in the anchor chain is a layout node or lists the source
	 * payload; b1 does the same for layout edges and the target payload. The method returns true
	 * only when both fail, and the walk stops then.
	 */
	private boolean isCrossingGroup(RouteNode node) {
		
		boolean b0 = true;
		boolean b1 = true;
		
		EdgeStep layout = getLayout();
		RouteNode n = node;
		
		while ((b0 || b1) && (n != null)) {
			
			EdgeData edge = n.getBox();
			
			b0 = b0 & (layout.containsNode(edge) || 
					getOutEdges(edge).contains(firstGroupNode));
			
			b1 = b1 & (layout.containsEdge(edge) || 
					getOutEdges(edge).contains(secondGroupNode));
			
			n = n.getAnchor();	
			
			if (flag == true) break;
		}
		
		return !b0 && !b1;
	}
	
	private boolean overlapsRight(Node groupNode) {
		return overlapsRect(rightBounds, groupNode);
	}
	
	private boolean overlapsLeft(Node groupNode) {
		return overlapsRect(leftBounds, groupNode);
	}
	
	/**
	 * Widens the node's bounds by the minimal node-to-edge distance plus its own spacing on each
	 * side. For example, x 10, width 30, margin 5 and side spacing 2 give x 3 and width 44.
	 */
	private boolean overlapsRect(Rect bounds, Node groupNode) {
		
		double margin = getContext().getOptions().getMinimalNodeToEdgeDistance();
		Rect r0 = getContext().getGraph().getNodeBounds(groupNode);
		Spacing space = Spacing.of(getContext().getGraph(), groupNode);
		
		r0 = new Rect(r0.getX() - margin - space.left, r0.getY() - margin - space.top, 
				r0.getMaxX() - r0.getX() + 2 * margin + space.left + space.right, r0.getMaxY() - r0.getY() + 2 * margin + space.top + space.bottom);
		
		return r0.intersects(bounds);
	}
	
	private Node findFreeEdge(List out, List guard, List node2) {
		
		for (Node free : (List<Node>) guard) {
			if (!edgeIndex.isGroupNode(free)) {
				continue;
			}
			
			if (out.contains(free) || node2.contains(free)) {
				continue;
			}
			
			return free;
		}
		
		return null;
	}
	
	private Node findFreeEdgeFrom(List out, List guard, List in) {
		
		for (Node free : (List<Node>) out) {
			if (!edgeIndex.isGroupNode(free)) {
				continue;
			}
			
			if (guard.contains(free) || in.contains(free)) {
				continue;
			}
			
			return free;
		}
		
		return null;
	}
	
	/**
	 * The unchecked cast assumes the attribute holds a List.
	 */
	private List getOutEdges(EdgeData edge) {
		return (List) edge.getAttribute(PropertyKeys.OUT_EDGES);
	}
	
	private List getInEdges(EdgeData edge) {
		return (List) edge.getAttribute(PropertyKeys.IN_EDGES);
	}
	
}
