/*
 * Orders ConnectionEnd objects by comparing their getValue results with ArraySorter.compareValues.
 */
package app.overlay;

import app.config.ArraySorter;
import java.util.Comparator;

class ValueComparator implements Comparator {
   private final GraphCanvas canvas;

   ValueComparator(GraphCanvas canvas) {
      this.canvas = canvas;
   }

   public int compare(Object o1, Object o2) {
      // The casts throw ClassCastException if either argument is not a ConnectionEnd.
      ConnectionEnd first = (ConnectionEnd)o1;
      ConnectionEnd second = (ConnectionEnd)o2;
      return ArraySorter.compareValues(first.getValue(), second.getValue());
   }
}
