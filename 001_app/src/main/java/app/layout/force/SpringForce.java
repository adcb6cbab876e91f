/*
 * A spring-like force that pulls a node toward an anchor point. It writes an x/y displacement into
 * the caller's result only when the node lies beyond a slack distance.
 */
package app.layout.force;

public class SpringForce implements Force {
   private double stiffness = 0.0D;
   private double restLength = 0.0D;
   private ReadablePosition anchor = new DefaultMutableVector();

   public SpringForce() {
   }

   public SpringForce(ReadablePosition anchor, double stiffness, double restLength) {
      this.stiffness = stiffness;
      this.restLength = restLength;
      this.anchor = anchor;
   }

   public double getStiffness() {
      return this.stiffness;
   }

   public void setStiffness(double stiffness) {
      this.stiffness = stiffness;
   }

   public double getRestLength() {
      return this.restLength;
   }

   public void setRestLength(double restLength) {
      this.restLength = restLength;
   }

   public ReadablePosition getAnchor() {
      return this.anchor;
   }

   public void setAnchor(ReadablePosition anchor) {
      this.anchor = anchor;
   }

   // Pulls the node toward the anchor once it is farther away than the slack distance.
   @Override
   public ReadablePosition applyForce(
      LayoutNodeView node, LayoutContext context, Displacement result
   ) {
      ReadablePosition position = node.getPosition();
      double dx = this.anchor.getCoordX() - position.getCoordX();
      double dy = this.anchor.getCoordY() - position.getCoordY();
      double distance = Math.sqrt(dx * dx + dy * dy);
      // Slack is restLength minus stiffness. For example, restLength 100 and stiffness 20 give
      // slack 80, so a node 120 away gets scale (120 - 80) / 20 = 2 along the unit vector toward
      // the anchor.
      double slack = this.restLength - this.stiffness;
      // A non-positive stiffness or slack, or a distance below slack, returns result untouched.
      // Passing this check also means stiffness > 0 and distance >= slack > 0, so neither division
      // can be by zero.
      if (!(this.stiffness <= 0.0D) && !(slack <= 0.0D) && !(distance < slack)) {
         double scale = (distance - slack) / this.stiffness;
         double forceX = dx / distance * scale;
         double forceY = dy / distance * scale;
         result.setCoordX(forceX);
         result.setCoordY(forceY);
         result.setCoordZ(0.0D);
      }

      return result;
   }
}
