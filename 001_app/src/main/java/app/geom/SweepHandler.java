package app.geom;

/**
 * Something that takes up a box in the plane.
 */
public interface SweepHandler {
    public Rect getBounds();

    default Rect resolve() {
        return getBounds();
    }
}
