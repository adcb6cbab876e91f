/*
 * Holds mutable values for one event, tied to an owner object fixed at construction: an order
 * number, a label, a best score and a scale. Each is read and written through plain accessors with
 * no checks.
 */
package app.sweep;

public class EventAttributes {
   private int order;
   private String label;
   private int bestScore;
   private double scale;
   private int width;
   private int height;
   private int count;
   private int total;
   private final Object outer;

   /**
    * The attributes of an event of the given owner (the layouter the event belongs to).
    */
   public EventAttributes(Object outer) {
      this.outer = outer;
      // Integer.MIN_VALUE marks that no score has been set yet, and every int score is greater
      // than or equal to it.
      this.bestScore = Integer.MIN_VALUE;
      // The scale starts at 1.0 rather than zero and keeps that value until setScale is called.
      this.scale = 1.0D;
      this.width = 0;
      this.height = 0;
      this.count = 0;
      this.total = 0;
   }

   public Object getOwner() {
      return this.outer;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public int getOrder() {
      return this.order;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public String getLabel() {
      return this.label;
   }

   public int getBestScore() {
      return this.bestScore;
   }

   public void setBestScore(int newScore) {
      this.bestScore = newScore;
   }

   public double getScale() {
      return this.scale;
   }

   public void setScale(double newScale) {
      this.scale = newScale;
   }

}
