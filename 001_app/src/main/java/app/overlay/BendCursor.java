package app.overlay;

import app.graph.SlotCursor;
import app.graph.EdgeList;

/**
 * A cursor over the bends of a connector that reads the current bend's position.
 */
public class BendCursor extends SlotCursor {
   BendCursor(EdgeList bends) {
      super(bends);
   }

   public Bend bend() {
      return (Bend) getCurrent();
   }

   public double getX() {
      return bend().getX();
   }

   public double getY() {
      return bend().getY();
   }
}
