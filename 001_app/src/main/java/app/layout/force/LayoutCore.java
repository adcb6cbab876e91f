/*
 * For each other unsettled node, the gap is the center distance minus both radii, clamped to at
 * least 0.001. The gap is turned into a magnitude from the context strength and the exponent, and
 * scaling the difference vector by it points away from the other node. The node itself, settled
 * nodes and nodes at the same position are skipped.
 */
package app.layout.force;

import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Computes the repulsion forces between a node and all other unsettled nodes
 * of the graph context.
 */
class LayoutCore implements Force {
  private int exponent = 2;

  public int getExponent() {
    return exponent;
  }

  public void setExponent(int exponent) {
    this.exponent = exponent;
  }

  @Override
  public Displacement applyForce(LayoutNodeView agent, LayoutContext context, Displacement result) {
    double distance;
    double Eee;
    double diffX;
    double diffY;
    double diffZ;

    final Node node = agent.getKey();
    final ReadablePosition position = agent.getPosition();

    final LayoutGraphContext context2 = context.getGraphContext();
    final double size = agent.getRadius();

    for (final NodeIterator nodes = context2.getLayoutGraph().newNodeCursor(); nodes.hasCurrent(); nodes.advance()) {
      final Node other = nodes.getFirst();

      if (other == node) {
        continue;
      }

      final LayoutNodeView otherPlacement = context2.getPlacement(other);

      if (otherPlacement.isSettled()) {
        continue;
      }

      final ReadablePosition otherPosition = otherPlacement.getPosition();

      diffX = position.getX()-otherPosition.getX();
      diffY = position.getY()-otherPosition.getY();
      diffZ = position.getZ()-otherPosition.getZ();

      distance = Math.sqrt(diffX*diffX+diffY*diffY+diffZ*diffZ);

      if (distance == 0) {
        continue;
      }

      // The clamp keeps overlapping nodes from dividing by zero or flipping sign; distance 10 with
      // radii 4 and 5 gives gap 1.
      double deltaDistance = Math.max(distance-(size+otherPlacement.getRadius()), 0.001);

      final double creeporo = context.getStrength();

      switch (exponent) {
      case 2:
        deltaDistance = deltaDistance*deltaDistance;
        // With strength 10, gap 2 and distance 10, the factor is 100/(4*10) = 2.5.
        Eee = creeporo*creeporo/(deltaDistance*distance);
        break;
      case 1:
        Eee = creeporo/(deltaDistance*distance);
        break;
      default:
        Eee = MathUtil.power(creeporo/deltaDistance, exponent)/distance;
      }

      diffX *= Eee;
      diffY *= Eee;
      diffZ *= Eee;

      result.setVector(diffX, diffY, diffZ);
    }

    return result;
  }
}
