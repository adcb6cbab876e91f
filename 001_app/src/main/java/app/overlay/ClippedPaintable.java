package app.overlay;

/**
 * A Paintable whose clip is set from a PrintContext.
 */
public interface ClippedPaintable extends Paintable {
   void setClip(PrintContext context);
}
