package app.layout3;

/**
 * A width and a height on the grid of an orthogonal layout, for an edge: the room it takes across
 * (its width) and along (its height).
 */
public final class Dimension2 {
    private final double height;
    private final double width;

    /**
     * Note the order: the height first.
     */
    public Dimension2(double height, double width) {
        this.height = height;
        this.width = width;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    static double widthOf(Dimension2 d) {
        return d.width;
    }

    static double heightOf(Dimension2 d) {
        return d.height;
    }

    public String toString() {
        return width + " x " + height;
    }
}
