package app.overlay;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

import app.geom.DoubleRect;
import app.geom.Rect;

/**
 * The default configuration of a label: it is as large as its text and icon need, painted as its
 * box with the content in it, and hit anywhere in its box.
 */
public class DefaultPositioner implements LabelPlacement, LabelProvider, NodeLinkProvider, Toggleable {
   public static final DefaultPositioner INSTANCE = new DefaultPositioner();
   /** Sizes a label to its content and keeps that size as its minimum. */
   static final LabelPlacement sizer = new LabelPlacement() {
      public void updateSize(ModelElement label, FontRenderContext frc) {
         label.calculateContentSize();
         if (label instanceof CanvasLabel) {
            CanvasLabel c = (CanvasLabel) label;
            c.minWidth = Math.max(c.minWidth, label.contentWidth);
            c.minHeight = Math.max(c.minHeight, label.contentHeight);
         }
      }

      public boolean containsPoint(ModelElement label, double x, double y) {
         return label.contains(x, y);
      }
   };

   private boolean enabled = true;

   public boolean isEnabled() {
      return enabled;
   }

   public void setEnabled(boolean value) {
      enabled = value;
   }

   public void placeLabel(ModelElement label, FontRenderContext frc) {
      label.calculateContentSize();
   }

   public boolean containsPoint(ModelElement label, double x, double y) {
      return label.contains(x, y);
   }

   /** Adds the label's box to the rectangle. */
   public void computeBounds(ModelElement label, Rectangle2D box) {
      label.expandBounds(box);
   }

   public void drawNode(ModelElement label, Graphics2D g) {
      label.paint(g);
   }

   public void drawOuterBox(ModelElement label, Graphics2D g, double x, double y, double w, double h) {
      label.drawBox(g, x, y, w, h);
   }

   public void drawInnerBox(ModelElement label, Graphics2D g, double x, double y, double w, double h) {
      label.paintContent(g);
   }

   /**
    * The component that shows the label's text, sized to it (configurations that render the text
    * through Swing, such as HTML labels); null lets the label paint its text itself.
    */
   protected JComponent createComponent(ModelElement label) {
      return null;
   }

   /** The offset of the label's text in its box (insets, an icon on the left or top), into buffer. */
   protected double[] measureSize(ModelElement label, double[] buffer) {
      Insets in = label.getInsets();
      buffer[0] = in.left;
      buffer[1] = in.top;
      if (label.icon != null && label.iconPosition == ModelElement.ICON_LEFT)
         buffer[0] += label.icon.getIconWidth() + label.iconGap;
      if (label.icon != null && label.iconPosition == ModelElement.ICON_TOP)
         buffer[1] += label.icon.getIconHeight() + label.iconGap;
      return buffer;
   }

   /** Hook for configurations that keep the measured text box of a label; this one keeps none. */
   protected void storeTextSize(ModelElement label, double[] sizeAndOffset) {
   }

   public DoubleRect getLabelBounds(ModelElement label) {
      return label.getLayoutBounds();
   }

   public DoubleRect getOutline(ModelElement label) {
      Rect r = label.getFrame();
      return new DoubleRect(r);
   }
}
