package app.overlay;

import app.geom.Distance;

/**
 * Location model of a port during a layout animation: the port lies at its node's centre plus an
 * offset that a MatrixTransform blends from the offset before the layout to the one after it.
 */
final class OffsetCalc implements CoordinateMapper {

   /** The parameter that moves the port from the offset position to the offset target. */
   NodeProvider offsetOf(Distance position, Distance target) {
      return new MatrixTransform(this, position, target);
   }

   public Distance map(NodePort port, NodeProvider parameter) {
      MatrixTransform t = (MatrixTransform) parameter;
      ConnectionEnd owner = port.getOwner();
      return owner == null ? new Distance(t.mappedX, t.mappedY)
            : new Distance(owner.getCenterX() + t.mappedX, owner.getCenterY() + t.mappedY);
   }

   public NodeProvider map(ConnectionEnd node, Distance location) {
      Distance offset = new Distance(location.getX() - node.getCenterX(), location.getY() - node.getCenterY());
      return new MatrixTransform(this, offset, offset);
   }
}
