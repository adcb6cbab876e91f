package app.overlay;

import java.awt.font.FontRenderContext;

/**
 * A label configuration that keeps a node label where it is moved to: sizing puts the label at the
 * place its position code gives, and the label is hit anywhere in its box.
 */
final class MoveHandler implements LabelPlacement {
   /** Sizes the label and places it at its position code. */
   static final Placer placer = new Placer();

   static final class Placer {
      void place(ModelElement element, FontRenderContext frc, byte positionCode) {
         element.calculateContentSize();
         if (element instanceof CanvasLabel) {
            CanvasLabel l = (CanvasLabel) element;
            l.position = positionCode;
            l.place();
         }
      }
   }

   public void placeLabel(ModelElement label, FontRenderContext frc) {
      placer.place(label, frc, label instanceof CanvasLabel ? ((CanvasLabel) label).positionCode : 0);
   }

   public boolean containsPoint(ModelElement label, double x, double y) {
      return label.contains(x, y);
   }
}
