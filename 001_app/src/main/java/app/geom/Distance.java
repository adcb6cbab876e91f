package app.geom;

/**
 * An immutable point (or vector) in the plane.
 */
public class Distance implements Comparable {
    public static final Distance ZERO = new Distance(0, 0);

    public final double x;
    public final double y;

    public Distance() {
        this(0, 0);
    }

    public Distance(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double x() {
        return x;
    }

    public double y() {
        return y;
    }

    /**
     * The euclidean distance to the other point.
     */
    public double distanceTo(Distance other) {
        return distance(x, y, other.x, other.y);
    }

    public double distanceTo(double ox, double oy) {
        return distance(x, y, ox, oy);
    }

    /**
     * The length of this point taken as a vector.
     */
    public double length() {
        return Math.sqrt(x * x + y * y);
    }

    /**
     * The dot product of this point and the other, both taken as vectors.
     */
    public double dotProduct(Distance other) {
        return x * other.x + y * other.y;
    }

    public Distance moveBy(double dx, double dy) {
        return new Distance(x + dx, y + dy);
    }

    public static double distance(Distance a, Distance b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    public static double distance(double x1, double y1, double x2, double y2) {
        double dx = x2 - x1, dy = y2 - y1;
        return Math.sqrt(dx * dx + dy * dy);
    }

    public static Distance add(Distance a, Distance b) {
        return new Distance(a.x + b.x, a.y + b.y);
    }

    public static Distance subtract(Distance a, Distance b) {
        return new Distance(a.x - b.x, a.y - b.y);
    }

    public static Distance midpoint(Distance a, Distance b) {
        return new Distance((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /**
     * Orders by x, then by y.
     */
    public int compareTo(Object o) {
        Distance other = (Distance) o;
        if (x != other.x)
            return x < other.x ? -1 : 1;
        if (y != other.y)
            return y < other.y ? -1 : 1;
        return 0;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Distance))
            return false;
        Distance other = (Distance) o;
        return x == other.x && y == other.y;
    }

    public int hashCode() {
        long bits = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
