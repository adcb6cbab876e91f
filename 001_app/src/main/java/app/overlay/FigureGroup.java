/*
 * An EditableValue that starts with a PlainNode and a BoxNode and paints the data of its elements
 * in the order the arc iterator yields them. paint calls paint on each item, while paint2 calls
 * paintSloppy instead. Bounds come from computeBounds, and the point lookup delegates to nodeAt(x,
 * y).
 */
package app.overlay;

import app.graph.ArcIterator;
import app.graph.Node;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

final class FigureGroup extends EditableValue implements ExtendedPaintable {
   FigureGroup() {
      this.add(new PlainNode());
      this.add(new BoxNode());
   }

   public void paint(Graphics2D graphics) {
      boolean flag = ConnectionEnd.flag;
      ArcIterator iterator = this.arcIterator();

      while(iterator.hasCurrent()) {
         this.dataOf(iterator.getNode()).paint(graphics);
         iterator.next();
         // When ConnectionEnd.flag is set, the loop stops after the first element.
         if (flag) {
            break;
         }
      }

   }

   public void paint2(Graphics2D graphics) {
      boolean flag = ConnectionEnd.flag;
      ArcIterator iterator = this.arcIterator();

      while(iterator.hasCurrent()) {
         this.dataOf(iterator.getNode()).paintSloppy(graphics);
         iterator.next();
         if (flag) {
            break;
         }
      }

   }

   public Rectangle getBounds() {
      return this.computeBounds();
   }

   Node nodeAt(Point2D point) {
      return this.nodeAt(point.getX(), point.getY());
   }
}
