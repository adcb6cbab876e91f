/*
 * Pushes a node back toward its own lane along one axis, using the neighbouring lane boundaries
 * held by ForcePassContext. horizontalForce and verticalForce find the node's lane index through
 * owner.boundsOf. They then add one contribution from the boundary before it and one from the
 * boundary after it. forceMagnitude turns each distance into a force using the exponent, which
 * starts at 3. applyForce uses the horizontal result for selected nodes and the vertical result
 * for hidden ones.
 */
package app.layout.force;

final class PowerLawForce implements Force {
   private static final double MIN_DISTANCE = 30.0D;
   private int exponent;
   private final ForcePassContext owner;

   PowerLawForce(ForcePassContext owner) {
      this.owner = owner;
      this.exponent = 3;
   }

   public int getExponent() {
      return this.exponent;
   }

   public void setExponent(int exponent) {
      this.exponent = exponent;
   }

   private double forceMagnitude(
      double position, double lane, double gap, boolean ahead
   ) {
      double delta = position - lane;
      // Crossed means the node sits on or beyond the boundary: at or past the next one when ahead,
      // at or before the previous one otherwise. The push then grows with distance + gap and
      // points back inside the lane.
      boolean crossed = ahead && delta >= 0.0D || !ahead && delta <= 0.0D;
      double distance = Math.abs(delta);
      if (crossed) {
         double push = MathUtil.power(distance + gap, this.exponent);
         return ahead ? -push : push;
      } else {
         double factor;
         // Uncrossed forces fall off with distance: exponent 1 gives delta*gap/d^2, exponent 2
         // gives delta*gap^2/d^3. For example, gap 30 and delta -30 give -1 for both. A zero delta
         // always counts as crossed, so d is positive here.
         switch (this.exponent) {
            case 1:
               factor = gap / (distance * distance);
               if (ForceLayoutSettings.trace != 0) {
                  break;
               }

               return delta * factor;
            case 2:
               break;
            default:
               factor = MathUtil.power(gap / distance, this.exponent) / distance;
               return delta * factor;
         }

         factor = gap * gap / (distance * distance * distance);
         if (ForceLayoutSettings.trace == 0) {
            return delta * factor;
         }

         factor = MathUtil.power(gap / distance, this.exponent) / distance;
         return delta * factor;
      }
   }

   private double horizontalForce(LayoutNodeView node) {
      double force = 0.0D;
      int index = this.owner.boundsOf(node).getLeft().getIndex();
      if (index > 0) {
         // The x axis uses nodeRadiusOf for the gap, with a floor of MIN_DISTANCE (30). The first
         // and last lanes have only one neighbour.
         force += this.forceMagnitude(
            node.getX(),
            ForcePassContext.getXNodes(this.owner)[index - 1].getPosition(),
            Math.max(30.0D, ForcePassContext.nodeRadiusOf(this.owner, index - 1)),
            false
         );
      }

      if (index + 1 < ForcePassContext.getXNodes(this.owner).length) {
         force += this.forceMagnitude(
            node.getX(),
            ForcePassContext.getXNodes(this.owner)[index + 1].getPosition(),
            Math.max(30.0D, ForcePassContext.nodeRadiusOf(this.owner, index)),
            true
         );
      }

      return force;
   }

   private double verticalForce(LayoutNodeView node) {
      double force = 0.0D;
      int index = this.owner.boundsOf(node).getTop().getIndex();
      if (index > 0) {
         // The y axis takes its gaps from edgeRadiusOf instead, with the same floor of 30.
         force += this.forceMagnitude(
            node.getY(),
            ForcePassContext.getYNodes(this.owner)[index - 1].getPosition(),
            Math.max(30.0D, ForcePassContext.edgeRadiusOf(this.owner, index - 1)),
            false
         );
      }

      if (index + 1 < ForcePassContext.getYNodes(this.owner).length) {
         force += this.forceMagnitude(
            node.getY(),
            ForcePassContext.getYNodes(this.owner)[index + 1].getPosition(),
            Math.max(30.0D, ForcePassContext.edgeRadiusOf(this.owner, index)),
            true
         );
      }

      return force;
   }

   @Override
   public ReadablePosition applyForce(
      LayoutNodeView node, LayoutContext context, Displacement result
   ) {
      // Selected nodes get only the horizontal force and return at once. Hidden, unselected nodes
      // get only the vertical force, and any other node gets result back unchanged.
      if (node.isSelected()) {
         result.set(this.horizontalForce(node), 0.0D, 0.0D);
         if (ForceLayoutSettings.trace == 0) {
            return result;
         }
      }

      if (node.isHidden()) {
         result.set(0.0D, this.verticalForce(node), 0.0D);
      }

      return result;
   }
}
