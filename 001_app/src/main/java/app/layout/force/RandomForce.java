/*
 * Adds a jitter vector to the displacement, drawing each of the three components from the
 * context's random source between -1 and 1.
 */
package app.layout.force;

class RandomForce implements Force {
   public ReadablePosition applyForce(LayoutNodeView p, LayoutContext x, Displacement z) {
      z.addVector(x.getRandom().nextDouble(-1f, 1f), x.getRandom().nextDouble(
              -1f, 1f), x.getRandom().nextDouble(-1f, 1f));
      return z;
   }
}
