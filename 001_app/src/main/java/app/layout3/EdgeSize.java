package app.layout3;

/**
 * A width and a height on the grid of an orthogonal layout, for an edge: the room it takes across
 * (its width) and along (its height).
 */
public final class EdgeSize {
    private final double height;
    private final double width;

    /**
     * Note the order: the height first.
     */
    public EdgeSize(double height, double width) {
        this.height = height;
        this.width = width;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    static double widthOf(EdgeSize d) {
        return d.width;
    }

    static double heightOf(EdgeSize d) {
        return d.height;
    }

    public String toString() {
        return width + " x " + height;
    }
}
