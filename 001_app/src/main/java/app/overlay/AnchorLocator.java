/*
 * Holds an offset (x, y) from a ConnectionEnd's base point and turns it into absolute coordinates
 * through computeX and computeY, which the paint, hit-test, bounds and center methods build on.
 * The owning ConnectorBase is set by setOwner, and each setter marks that owner dirty before the
 * offset changes. contains and centerPoint choose the end by checking whether this locator is the
 * owner's source locator. writeData and readData store the offset as a version byte followed by
 * two floats.
 */
package app.overlay;

import app.geom.Distance;
import io.graphml.FormatVersionException;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class AnchorLocator {
   /**
    * Offset from the end's base point, not an absolute position.
    */
   protected double x;
   protected double y;
   /**
    * Set only through setOwner. contains and centerPoint dereference it without a null check,
    * while markOwnerDirty tolerates null.
    */
   protected ConnectorBase owner;

   public AnchorLocator() {
      this(0.0D, 0.0D);
   }

   public AnchorLocator(double x, double y) {
      this.x = x;
      this.y = y;
   }

   public AnchorLocator(AnchorLocator source) {
      this(source.x, source.y);
   }

   public AnchorLocator copy() {
      return new AnchorLocator(this.x, this.y);
   }

   /**
    * Turns the offset a quarter turn, so (x, y) becomes (y, -x); for example (3, 4) gives (4, -3).
    */
   public AnchorLocator reflected() {
      return new AnchorLocator(this.getY(), -this.getX());
   }

   void setOwner(ConnectorBase owner) {
      this.owner = owner;
   }

   public ConnectorBase getOwner() {
      return this.owner;
   }

   public boolean intersects(ConnectionEnd end, double x1, double y1, double x2, double y2, Point2D result) {
      return end.intersects(x1, y1, x2, y2, result);
   }

   /**
    * Draws a filled black 6x6 square centred on the absolute point, reusing the rectangle from
    * ScratchPool.current() instead of allocating one, and draws nothing when the owner is not
    * visible. Example: base (100, 50) with offset (2, -1) gives a square from (99, 46) to (105,
    * 52).
    */
   public void paint(Graphics2D graphics, ConnectionEnd end) {
      if (ConnectorBase.isVisible(this.owner, graphics)) {
         Rectangle2D.Double box = ScratchPool.current().box;
         box.height = 6.0D;
         box.width = 6.0D;
         box.x = this.computeX(end) - 3.0D;
         box.y = this.computeY(end) - 3.0D;
         graphics.setColor(Color.black);
         graphics.fill(box);
      }

   }

   protected void markOwnerDirty() {
      if (this.owner != null) {
         this.owner.markDirty();
      }

   }

   public boolean contains(double px, double py) {
      // A locator whose owner is not attached never reports a hit.
      if (this.owner.isAttached()) {
         ConnectionEnd end;
         // The source locator measures from the source end and any other locator from the target
         // end; when ConnectionEnd.flag is set, the target end is used here as well.
         if (this.owner.getSourceLocator() == this) {
            end = this.owner.getSourceEnd();
            if (ConnectionEnd.flag) {
               end = this.owner.getTargetEnd();
            }
         } else {
            end = this.owner.getTargetEnd();
         }

         double centerX = this.computeX(end);
         double centerY = this.computeY(end);
         // hit area is the 6x6 square drawn by paint
         return centerX - 3.0D <= px && centerX + 3.0D >= px && centerY - 3.0D <= py && centerY + 3.0D >= py;
      } else {
         return false;
      }
   }

   /**
    * Chooses the end the same way as contains and returns the absolute point as a new Distance.
    */
   Distance centerPoint() {
      ConnectionEnd end;
      if (this.owner.getSourceLocator() == this) {
         end = this.owner.getSourceEnd();
         if (ConnectionEnd.flag) {
            end = this.owner.getTargetEnd();
         }
      } else {
         end = this.owner.getTargetEnd();
      }

      return new Distance(this.computeX(end), this.computeY(end));
   }

   /**
    * Grows rect so that it includes the absolute point for this end.
    */
   public void includeIn(Rectangle2D rect, ConnectionEnd end) {
      rect.add(this.computeX(end), this.computeY(end));
   }

   public double getX() {
      return this.x;
   }

   public double getY() {
      return this.y;
   }

   public double computeX(ConnectionEnd end) {
      return end.getBaseX() + this.x;
   }

   public double computeY(ConnectionEnd end) {
      return end.getBaseY() + this.y;
   }

   /**
    * xOf, yOf, getX(end), getY(end) and locate all delegate to computeX, computeY or includeIn, so
    * overriding those methods changes every caller.
    */
   public double xOf(ConnectionEnd end) {
      return this.computeX(end);
   }

   public double yOf(ConnectionEnd end) {
      return this.computeY(end);
   }

   public double getX(ConnectionEnd end) {
      return this.computeX(end);
   }

   public double getY(ConnectionEnd end) {
      return this.computeY(end);
   }

   public void locate(Rectangle2D rect, ConnectionEnd end) {
      this.includeIn(rect, end);
   }

   /**
    * Each setter marks the owner dirty before it changes the offset.
    */
   public void setX(double x) {
      this.markOwnerDirty();
      this.x = x;
   }

   public void setY(double y) {
      this.markOwnerDirty();
      this.y = y;
   }

   public void setLocation(double x, double y) {
      this.markOwnerDirty();
      this.x = x;
      this.y = y;
   }

   /**
    * Writes version byte 1 and the offset narrowed to float, so a round trip keeps only float
    * precision.
    */
   public void writeData(ObjectOutputStream stream) throws IOException {
      stream.writeByte(1);
      stream.writeFloat((float)this.x);
      stream.writeFloat((float)this.y);
   }

   public void readData(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      boolean flag = ConnectionEnd.flag;

      try {
         // leading byte is the format version
         switch(stream.readByte()) {
         // Version 0 carries one extra byte before the two floats; that byte is read and
         // discarded.
         case 0:
            try {
               stream.readByte();
               this.x = stream.readFloat();
               this.y = stream.readFloat();
            } catch (IOException e) {
               throw e;
            }

            if (!flag) {
               return;
            }
         case 1:
            this.x = stream.readFloat();
            this.y = stream.readFloat();
            if (!flag) {
               return;
            }
         // Any other version byte throws FormatVersionException.
         default:
            throw new FormatVersionException();
         }
      } catch (IOException e) {
         throw e;
      }
   }

   /**
    * Shows the stored offset as "Port: (x,y)", not the absolute point.
    */
   public String toString() {
      return (new StringBuffer()).append("Port: (").append(this.getX()).append(',').append(this.getY()).append(')').toString();
   }
}
