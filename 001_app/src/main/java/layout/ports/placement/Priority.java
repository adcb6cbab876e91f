/*
 * Ranks by weight, then by order, lower first. isBefore is strict, so equal priorities are not
 * before each other, and the default of maximum values is before none. For example, (0.5, 9) is
 * before (1.0, 0).
 */
package layout.ports.placement;

class Priority {
   private final double weight;
   private final int order;

   Priority() {
      this(Double.MAX_VALUE, Integer.MAX_VALUE);
   }

   Priority(double weight, int order) {
      this.weight = weight;
      this.order = order;
   }

   double getWeight() {
      return this.weight;
   }

   int getOrder() {
      return this.order;
   }

   boolean isBefore(Priority other) {
      if (this.weight < other.weight) {
         return true;
      } else {
         return this.weight == other.weight ? this.order < other.order : false;
      }
   }

   /**
    * Positive when either part is above zero, e.g. (0.0, 1).
    */
   boolean isPositive() {
      return this.weight > 0.0D || this.order > 0;
   }
}
