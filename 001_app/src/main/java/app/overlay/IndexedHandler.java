package app.overlay;

import java.awt.font.FontRenderContext;

/**
 * A label configuration whose labels are sized to their content, at least to the size of the
 * given kind (0: content only, 1: the host's height, 2: the host's width, 3: both).
 */
final class IndexedHandler implements LabelPlacement {
   private final byte kind;

   IndexedHandler(byte kind) {
      this.kind = kind;
   }

   public void updateSize(ModelElement label, FontRenderContext frc) {
      DefaultPositioner.sizer.updateSize(label, frc);
      if (label instanceof CanvasLabel) {
         CanvasLabel l = (CanvasLabel) label;
         ConnectionEnd host = l.getHost();
         double w = l.minWidth, h = l.minHeight;
         if (host != null && (kind & 1) != 0)
            h = Math.max(h, host.getHeight());
         if (host != null && (kind & 2) != 0)
            w = Math.max(w, host.getWidth());
         l.setMinimumSize(w, h);
      }
   }

   public boolean containsPoint(ModelElement label, double x, double y) {
      return label.contains(x, y);
   }
}
