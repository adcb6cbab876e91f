package app.layout.tree;

import app.layout2.NodeLayout;

/**
 * A 2 dimensional bounding box of a nodes position and size.
 */
class Rect {
    /** The x coordinate of the left end of the bounding box. */

    private double minX;

    /** The y coordinate of the bottom end of the bounding box. */

    private double minY;

    /** The x coordinate of the right end of the bounding box. */

    private double maxX;

    /** The y coordinate of the top end of the bounding box. */

    private double maxY;

    /**
     * Creates a new one based on layout.
     */
    Rect(NodeLayout l) {
        // The arguments are in the order minX, maxX, minY, maxY, not as x/y pairs.
        this(l.getX(), l.getX() + l.getWidth(), l.getY(), l.getY() + l.getHeight());
    }

    /**
     * The values are stored as given, and nothing checks that min is at most max.
     */
    Rect(double minx, double maxx, double miny, double maxy) {
        this.minX = minx;
        this.maxX = maxx;
        this.minY = miny;
        this.maxY = maxy;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setBounds(double minx, double maxx, double miny, double maxy) {
        this.minX = minx;
        this.maxX = maxx;
        this.minY = miny;
        this.maxY = maxy;
    }

    /**
     * Fast moveby.
     */
    public void translate(double dx, double dy) {
        minX += dx;
        maxX += dx;
        minY += dy;
        maxY += dy;
    }

    /**
     * Sets the bounds based on another one.
     */
    public void transformFrom(Matrix2D m, Rect l) {
        // Only the two stored corners are transformed. Both are then reordered, because a flip or
        // mirror can swap them. For example, mirroring x turns 1..3 into -1..-3, which is stored
        // as -3..-1.
        DoubleVector minv = DoubleVector.of(l.minX, l.minY);
        minv = minv.transform(m);
        double localMinX = minv.get(0);
        double localMinY = minv.get(1);
        DoubleVector maxv = DoubleVector.of(l.maxX, l.maxY);
        maxv = maxv.transform(m);
        double localMaxX = maxv.get(0);
        double localMaxY = maxv.get(1);
        this.minX = Math.min(localMinX, localMaxX);
        this.minY = Math.min(localMinY, localMaxY);
        this.maxX = Math.max(localMinX, localMaxX);
        this.maxY = Math.max(localMinY, localMaxY);
    }

    /**
     * Returns the bounding box width.
     */
    public double getWidth() {
        return maxX - minX;
    }

    /**
     * Returns the bounding box height.
     */
    public double getHeight() {
        return maxY - minY;
    }

    /**
     * This forms a union with the given box, so each side can only grow, never shrink.
     */
    public void expandTo(double minx, double maxx, double miny, double maxy) {
        this.minX = Math.min(minX, minx);
        this.maxX = Math.max(maxX, maxx);
        this.minY = Math.min(minY, miny);
        this.maxY = Math.max(maxY, maxy);
    }
}
