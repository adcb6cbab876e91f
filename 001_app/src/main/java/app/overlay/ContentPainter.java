package app.overlay;

/**
 * A Paintable that additionally accepts a PrintContext through setClip.
 */
public interface ContentPainter extends Paintable {
    void setClip(PrintContext context);
}
