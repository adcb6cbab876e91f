package app.geom;

/**
 * A vector of the plane.
 */
public class Interval {
    private double dx;
    private double dy;

    public Interval(double dx, double dy) {
        this.dx = dx;
        this.dy = dy;
    }

    /**
     * The vector from the first point to the second.
     */
    public Interval(Interval other) {
        this(other.dx, other.dy);
    }

    /**
     * The vector from the origin to the point.
     */
    public Interval(Distance to) {
        this(to.getX(), to.getY());
    }

    public Interval(Distance from, Distance to) {
        this(to.getX() - from.getX(), to.getY() - from.getY());
    }

    public double getDx() {
        return dx;
    }

    public double getDy() {
        return dy;
    }

    public double x() {
        return dx;
    }

    public double y() {
        return dy;
    }

    public double length() {
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Gives the vector length 1 in its direction; the zero vector stays as it is.
     */
    public void normalize() {
        setLength(1);
    }

    /**
     * Gives the vector the length in its direction; the zero vector stays as it is.
     */
    public void setLength(double length) {
        double len = length();
        if (len > 0)
            setSpacing(length / len);
    }

    /**
     * Scales the vector by the factor.
     */
    public void setSpacing(double factor) {
        dx *= factor;
        dy *= factor;
    }

    /**
     * The vector of length 1 in the same direction; the zero vector stays as it is.
     */
    /**
     * The vector turned by the angle (radians; with the y axis pointing down a positive angle turns
     * it clockwise on the screen).
     */
    public Interval rotate(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        return new Interval(getDx() * cos - getDy() * sin, getDx() * sin + getDy() * cos);
    }

    public static Interval unit(Interval v) {
        double len = v.length();
        return len == 0 ? v : new Interval(v.dx / len, v.dy / len);
    }

    public static double dot(Interval a, Interval b) {
        return a.dx * b.dx + a.dy * b.dy;
    }

    /**
     * The angle in [0, 2 pi) to turn the first vector by to reach the direction of the second,
     * clockwise on the screen.
     */
    public static double angleBetween(Interval a, Interval b) {
        double angle = Math.atan2(b.dy, b.dx) - Math.atan2(a.dy, a.dx);
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }

    /**
     * The point moved by the vector.
     */
    public static Distance offset(Distance p, Interval v) {
        return new Distance(p.getX() + v.dx, p.getY() + v.dy);
    }

    public boolean equals(Object o) {
        return o instanceof Interval && ((Interval) o).dx == dx && ((Interval) o).dy == dy;
    }

    public int hashCode() {
        return Double.hashCode(dx) * 31 + Double.hashCode(dy);
    }

    public String toString() {
        return "(" + dx + ", " + dy + ")";
    }
}
