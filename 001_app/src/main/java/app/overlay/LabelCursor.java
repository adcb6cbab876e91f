package app.overlay;

import java.util.List;

/**
 * A cursor over the labels of a connector.
 */
public class LabelCursor {
   private final List labels;
   private int index;

   LabelCursor(List labels) {
      this.labels = labels;
   }

   public boolean hasNext() {
      return index < labels.size();
   }

   public EdgeLabel getLabel() {
      return (EdgeLabel) labels.get(index);
   }

   public void advance() {
      index++;
   }
}
