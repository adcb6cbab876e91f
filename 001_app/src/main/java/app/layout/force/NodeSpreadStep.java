/*
 * Layout constraint that pulls nodes into an ellipse whose centre is (left, top) and whose radii
 * are width and height, as overlapRatio reads them. Nodes of mass exactly 1.0 are gathered into a
 * bundle for the route builder. One shared shrink factor is then taken over all node corners, and
 * when it is below 1, every node is moved toward the centre by that factor.
 */
package app.layout.force;

import app.config.RouteBuilder;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

public class NodeSpreadStep implements Constraint {
	private double left;
	private double top;
	private double width;
	private double height;

	public NodeSpreadStep(double left, double top, double width, double height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	/**
	 * The bundle goes to reduceNodeList before spreading, and reduceGraph is called only after the
	 * nodes have moved.
	 */
	public void apply(LayoutContext context, GraphModel model) {
		int trace = ForceLayoutSettings.trace;
		LayoutGraph graph = model.getLayoutGraph();
		RouteBuilder builder = new RouteBuilder(graph);
		Bundle fixedNodes = new Bundle();
		NodeIterator nodes = graph.nodeIterator();

		while (nodes.hasNext()) {
			Node node = nodes.getFirst();
			if (trace != 0) {
				return;
			}

			if (model.getLayoutNode(node).getMass() == 1.0D) {
				fixedNodes.add(node);
			}

			nodes.next();
			if (trace != 0) {
				break;
			}
		}

		builder.reduceNodeList(fixedNodes);
		this.spreadNodes(context, model);
		builder.reduceGraph();
	}

	private void spreadNodes(LayoutContext context, GraphModel model) {
		int trace = ForceLayoutSettings.trace;
		// The factor starts at 1 and can only shrink; nodes whose corners all fit leave it
		// unchanged.
		double scale = 1.0D;
		LayoutGraph graph = model.getLayoutGraph();
		NodeIterator nodes = graph.nodeIterator();
		int comparison;

		// Smallest factor over all node corners; stops early once it reaches zero.
		while (true) {
			if (nodes.hasNext()) {
				LayoutNodeView part = model.getNodeOf(nodes.getFirst());
				double halfWidth = part.getWidth() * 0.5D;
				double x = part.getX();
				double halfHeight = part.getHeight() * 0.5D;
				double y = part.getY();
				scale = Math.min(Math.min(Math.min(Math.min(scale, overlapRatio(this.left, this.top, this.width, this.height, x, y, halfWidth, halfHeight)),
						overlapRatio(this.left, this.top, this.width, this.height, x, y, -halfWidth, halfHeight)), overlapRatio(this.left, this.top, this.width, this.height, x, y, halfWidth, -halfHeight)),
						overlapRatio(this.left, this.top, this.width, this.height, x, y, -halfWidth, -halfHeight));
				// Once the factor reaches 0, no later node can lower it, so the scan stops.
				comparison = scale > 0.0D ? 1 : scale == 0.0D ? 0 : -1;
				if (trace != 0) {
					break;
				}

				if (comparison != 0) {
					nodes.next();
					if (trace == 0) {
						continue;
					}
				}
			}

			// Any factor below 1 triggers the move, and a factor of exactly 1 means every corner
			// fitted.
			comparison = scale < 1.0D ? -1 : scale == 1.0D ? 0 : 1;
			break;
		}

		if (comparison < 0) {
			NodeIterator moved = graph.nodeIterator();

			do {
				if (!moved.hasNext()) {
					return;
				}

				LayoutNode layoutNode = model.getLayoutNode(moved.getFirst());
				double x = layoutNode.getX();
				double y = layoutNode.getY();
				// Positions are scaled about (left, top); scale 0.5, left 10 and x 30 give a new x
				// of 20.
				double newX = this.left + (x - this.left) * scale;
				double newY = this.top + (y - this.top) * scale;
				layoutNode.moveX(newX);
				layoutNode.moveY(newY);
				moved.next();
			} while (trace == 0);
		}
	}

	// Returns 1.0 if the corner (x + offsetX, y + offsetY) lies inside the ellipse, otherwise a smaller factor.
	static double overlapRatio(double centerX, double centerY, double radiusX, double radiusY, double x, double y, double offsetX, double offsetY) {
		// Normalising makes the ellipse the unit circle; centre (0, 0), radii 10 and 5, node (2,
		// 1) and offsets (1, 1) put the corner at (0.3, 0.4), whose squared length 0.25 lies
		// inside.
		double cornerX = x + offsetX;
		double cornerY = y + offsetY;
		double unitCornerX = (cornerX - centerX) / radiusX;
		double unitCornerY = (cornerY - centerY) / radiusY;
		if (unitCornerX * unitCornerX + unitCornerY * unitCornerY <= 1.0D) {
			return 1.0D;
		}

		double unitX = (x - centerX) / radiusX;
		double unitY = (y - centerY) / radiusY;
		double centerDistance = Math.sqrt(unitX * unitX + unitY * unitY);
		double deltaX = unitCornerX - unitX;
		double deltaY = unitCornerY - unitY;
		// base equals the node centre in unit coordinates and sum equals the unit corner, so cross
		// is the cross product of the centre-to-corner vector and the corner.
		double baseX = unitCornerX - deltaX;
		double baseY = unitCornerY - deltaY;
		double sumX = deltaX + baseX;
		double sumY = deltaY + baseY;
		double radius = 1.0D;
		double baseLengthSquared = baseX * baseX + baseY * baseY;
		double cross = deltaX * sumY - sumX * deltaY;
		double discriminant = radius * radius * baseLengthSquared - cross * cross;
		// Without a real root the factor is 0; otherwise it is the share of the centre distance
		// that remains after subtracting the corner-to-hit distance, or 0 if that distance is not
		// smaller.
		if (discriminant >= 0.0D) {
			double root = Math.sqrt(discriminant);
			double hitX = (cross * baseY + baseX * root) / baseLengthSquared;
			double hitY = (-cross * baseX + baseY * root) / baseLengthSquared;
			double offsetToHitX = hitX - unitCornerX;
			double offsetToHitY = -1.0D + radius + hitY - unitCornerY;
			double hitDistance = Math.sqrt(offsetToHitX * offsetToHitX + offsetToHitY * offsetToHitY);
			if (hitDistance < centerDistance) {
				return (centerDistance - hitDistance) / centerDistance;
			}

			return 0.0D;
		}

		return 0.0D;
	}
}
