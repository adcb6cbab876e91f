/*
 * Paints a shape with an optional fill and an optional outline, and reports integer bounds that
 * grow with the stroke. The constructor goes through the setters, so the bounds are first taken
 * from the bare shape and then recomputed by setStroke. Only setShape and setStroke refresh the
 * bounds; colors and paint do not affect them.
 */
package app.overlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

public class ShapeFigure implements Paintable {
   private Shape shape;
   private Color fillColor;
   private Color outlineColor;
   private Stroke stroke;
   private Paint paint;
   /**
    * Cached bounds, recomputed only by setShape and setStroke through updateBounds, so changing
    * the Shape object in place does not update them.
    */
   private Rectangle bounds;

   public ShapeFigure(Shape shape, Color fillColor) {
      this(shape, fillColor, (Color)null);
   }

   public ShapeFigure(Shape shape, Color fillColor, Color outlineColor) {
      this(shape, fillColor, (Paint)null, outlineColor, (Stroke)null);
   }

   public ShapeFigure(Shape shape, Color fillColor, Paint paint, Color outlineColor, Stroke stroke) {
      this.setShape(shape);
      this.setFillColor(fillColor);
      this.setPaint(paint);
      this.setOutlineColor(outlineColor);
      this.setStroke(stroke);
   }

   public Rectangle getBounds() {
      return this.bounds;
   }

   /**
    * Fills only when a fill color is set, with the paint if one is set and else with the fill
    * color, and outlines only when an outline color is set. The caller's paint, color and stroke
    * are always restored in the finally block.
    */
   public void paint(Graphics2D graphics) {
      Paint oldPaint = graphics.getPaint();
      Color oldColor = graphics.getColor();
      Stroke oldStroke = graphics.getStroke();

      try {
         if (this.fillColor != null) {
            // With a null paint, Graphics2D ignores setPaint(null), and the next step sets the
            // fill color instead.
            if (this.paint != oldPaint) {
               graphics.setPaint(this.paint);
            }

            if (this.paint == null && this.fillColor != oldColor) {
               graphics.setColor(this.fillColor);
            }

            graphics.fill(this.shape);
         }

         if (this.outlineColor != null) {
            graphics.setColor(this.outlineColor);
            // A null stroke leaves the caller's stroke in place for the outline.
            if (this.stroke != oldStroke && this.stroke != null) {
               graphics.setStroke(this.stroke);
            }

            graphics.draw(this.shape);
         }
      } finally {
         graphics.setPaint(oldPaint);
         graphics.setColor(oldColor);
         graphics.setStroke(oldStroke);
      }

   }

   public Shape getShape() {
      return this.shape;
   }

   public void setShape(Shape shape) {
      this.bounds = shape.getBounds();
      this.shape = shape;
      this.updateBounds();
   }

   /**
    * Chooses the bounds by stroke type. A BasicStroke pads the shape bounds by its line width,
    * rounded up, on every side; any other non-null stroke uses the bounds of its stroked outline;
    * no stroke uses the shape bounds. Example: a 10x10 shape at (0, 0) with a 1.5-wide BasicStroke
    * gives (-2, -2, 14, 14).
    */
   public void updateBounds() {
      boolean flag = ConnectionEnd.flag;
      if (this.stroke instanceof BasicStroke) {
         // Rounded up, so a width of 1.5 pads by 2.
         int lineWidth = (int)Math.ceil((double)((BasicStroke)this.stroke).getLineWidth());
         this.bounds = this.shape.getBounds();
         this.bounds.x -= lineWidth;
         this.bounds.y -= lineWidth;
         this.bounds.width += 2 * lineWidth;
         this.bounds.height += 2 * lineWidth;
         if (!flag) {
            return;
         }
      }

      if (this.stroke != null) {
         this.bounds = this.stroke.createStrokedShape(this.shape).getBounds();
         if (!flag) {
            return;
         }
      }

      this.bounds = this.shape.getBounds();
   }

   public Color getFillColor() {
      return this.fillColor;
   }

   public void setFillColor(Color fillColor) {
      this.fillColor = fillColor;
   }

   public Color getOutlineColor() {
      return this.outlineColor;
   }

   public void setOutlineColor(Color outlineColor) {
      this.outlineColor = outlineColor;
   }

   public Stroke getStroke() {
      return this.stroke;
   }

   public void setStroke(Stroke stroke) {
      Stroke oldStroke = this.stroke;
      this.stroke = stroke;
      // The bounds depend on the stroke, so they are recomputed on every change.
      this.updateBounds();
   }

   public Paint getPaint() {
      return this.paint;
   }

   public void setPaint(Paint paint) {
      this.paint = paint;
   }
}
