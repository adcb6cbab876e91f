/*
 * Spring force that adds, into a freshly reset displacement, a pull toward each neighbour joined
 * by a linked edge, scaled by that edge's route length.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

class NeighborSpringForce implements Force {
	private int strength = 1;

	public int getStrength() {
		return this.strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public ReadablePosition applyForce(LayoutNodeView part, LayoutContext context, Displacement displacement) {
		int trace = ForceLayoutSettings.trace;
		Node node = part.getNode();
		ReadablePosition position = part.getPosition();
		displacement.reset();
		ArcIterator edges = node.newLinkedCursor();

		while (edges.hasNext()) {
			Arc edge = edges.edge();
			Node neighbor = edge.opposite(node);
			// Self-loops are skipped, and so are neighbours closer than 0.001, which keeps the
			// division by distance away from zero.
			if (neighbor != node) {
				LayoutGraphContext graphContext = context.getGraphContext();
				LayoutNodeView neighborPart = graphContext.getPlacement(neighbor);
				double length = graphContext.getEdgeRoute(edge).getLength();
				ReadablePosition neighborPosition = neighborPart.getPosition();
				double dx = neighborPosition.getX() - position.getX();
				double dy = neighborPosition.getY() - position.getY();
				double dz = neighborPosition.getZ() - position.getZ();
				double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
				if (!(distance < 0.001D)) {
					// A zero route length becomes 0.001 so that the factors stay finite.
					if (length == 0.0D) {
						length = 0.001D;
					}

					double factor;
					// The offset times factor has length distance/length for strength 1 and
					// (distance/length)² for strength 2, so distance 20 and length 10 at strength
					// 1 give 2.
					switch (this.strength) {
					case 1:
						factor = 1.0D / length;
						if (trace == 0) {
							break;
						}
					case 2:
						factor = distance / (length * length);
						if (trace == 0) {
							break;
						}
					default:
						factor = MathUtil.power(distance / length, this.strength) / distance;
					}

					displacement.addVector(dx * factor, dy * factor, dz * factor);
				}
			}

			edges.next();
			if (trace != 0) {
				break;
			}
		}

		return displacement;
	}
}
