package app.overlay;

/**
 * A Paintable3 whose clip is set from a PrintContext.
 */
public interface ClippedPaintable extends Paintable3 {
   void setClip(PrintContext context);
}
