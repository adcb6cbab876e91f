package app.geom;

/**
 * An immutable axis-parallel rectangle given by its upper-left corner and its size. A negative
 * width or height makes it empty.
 */
public class Rect implements SweepHandler {
    public final double x;
    public final double y;
    public final double width;
    public final double height;

    public Rect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect(Distance position, Bounds size) {
        this(position.getX(), position.getY(), size.getWidth(), size.getHeight());
    }

    public Rect(Distance p1, Distance p2) {
        this(Math.min(p1.getX(), p2.getX()), Math.min(p1.getY(), p2.getY()),
             Math.abs(p2.getX() - p1.getX()), Math.abs(p2.getY() - p1.getY()));
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    public double width() {
        return width;
    }

    public double height() {
        return height;
    }

    public double getMaxX() {
        return x + width;
    }

    public double getMaxY() {
        return y + height;
    }

    /**
     * The lower end of the box along the x axis, the one a sweep over x reads (its left side).
     */
    public double getMin() {
        return x;
    }

    /**
     * The upper end of the box along the x axis (its right side).
     */
    public double getMax() {
        return getMaxX();
    }

    public double getCenterX() {
        return x + width / 2;
    }

    public double getCenterY() {
        return y + height / 2;
    }

    /**
     * The box itself.
     */
    public Rect getBounds() {
        return this;
    }

    public Distance getLocation() {
        return new Distance(x, y);
    }

    public Distance getCenter() {
        return new Distance(getCenterX(), getCenterY());
    }

    public Bounds getSize() {
        return new Bounds(width, height);
    }

    public boolean isEmpty() {
        return width < 0 || height < 0;
    }

    public boolean contains(double px, double py) {
        return px >= x && py >= y && px <= x + width && py <= y + height;
    }

    public boolean contains(Distance p) {
        return contains(p.getX(), p.getY());
    }

    /**
     * The gap between the two boxes (the length of the shortest line between them), 0 when they
     * touch or overlap.
     */
    public double distanceTo(Rect other) {
        double dx = Math.max(0, Math.max(other.x - (x + width), x - (other.x + other.width)));
        double dy = Math.max(0, Math.max(other.y - (y + height), y - (other.y + other.height)));
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Whether the two rectangles share an inner point; touching borders do not count.
     */
    public static boolean intersects(Rect a, Rect b) {
        return a.intersects(b);
    }

    public boolean intersects(Rect other) {
        if (isEmpty() || other.isEmpty())
            return false;
        return other.x < x + width && x < other.x + other.width
            && other.y < y + height && y < other.y + other.height;
    }

    /**
     * The smallest rectangle holding both; an empty one is ignored.
     */
    public static Rect union(Rect a, Rect b) {
        if (a.isEmpty())
            return b;
        if (b.isEmpty())
            return a;
        double minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y);
        double maxX = Math.max(a.getMaxX(), b.getMaxX()), maxY = Math.max(a.getMaxY(), b.getMaxY());
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Rect))
            return false;
        Rect r = (Rect) o;
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    public int hashCode() {
        return (int) (Double.doubleToLongBits(x) ^ Double.doubleToLongBits(y) * 31
            ^ Double.doubleToLongBits(width) * 17 ^ Double.doubleToLongBits(height));
    }

    public String toString() {
        return "X: " + x + " Y: " + y + " W: " + width + " H: " + height;
    }
}
