package app.overlay;

/**
 * A Paintable3 that additionally accepts a PrintContext through setClip.
 */
public interface ContentPainter extends Paintable3 {
    void setClip(PrintContext context);
}
