package app.overlay;

import java.awt.font.FontRenderContext;

/**
 * Sizes a label for its content and hit tests it. Implementors name the sizing step either
 * placeLabel or updateSize.
 */
public interface LabelPlacement {
   default void placeLabel(ModelElement label, FontRenderContext frc) {
      updateSize(label, frc);
   }

   default void updateSize(ModelElement label, FontRenderContext frc) {
      placeLabel(label, frc);
   }

   boolean containsPoint(ModelElement label, double x, double y);
}
