/*
 * Paints a vertical guide at the owner's start x, spanning from the start y to the current mouse y
 * with 60 units of extra length at each end, plus a cross at the start point. getBounds covers
 * that line with a margin of 10 on each side.
 */
package app.overlay;

import app.geom.Distance;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

class GuideLine implements Paintable {
   private final Distance newMouseCoordinates;
   private final Index owner;

   GuideLine(Index owner, Distance newMouseCoordinates) {
      this.owner = owner;
      this.newMouseCoordinates = newMouseCoordinates;
   }

   public void paint(Graphics2D graphics) {
      double min = Math.min(this.owner.getStartPoint().y, this.newMouseCoordinates.y);
      double max = Math.max(this.owner.getStartPoint().y, this.newMouseCoordinates.y);
      graphics.draw(new Line2D.Double(this.owner.getStartPoint().x, min - 60.0D, this.owner.getStartPoint().x, max + 60.0D));
      RangeGuide.drawCross(graphics, this.owner.getStartPoint().x, this.owner.getStartPoint().y);
   }

   public Rectangle getBounds() {
      double min = Math.min(this.owner.getStartPoint().y, this.newMouseCoordinates.y);
      double max = Math.max(this.owner.getStartPoint().y, this.newMouseCoordinates.y);
      // Example: start y 100 and mouse y 40 give min 40 and max 100, so the box starts at y -30
      // with height 200, reaching y 170, which is max + 60 + 10.
      return new Rectangle((int)(this.owner.getStartPoint().x - 10.0D), (int)(min - 60.0D - 10.0D), 20, (int)(max - min + 140.0D));
   }
}
