package app.layout.tree;

/**
 * A vector of the plane, immutable. The four unit vectors of the sides are the directions a
 * {@link Matrix2D} turns into each other: up ({@link #TOP}, negative y), right, down and left.
 */
public final class DoubleVector {
    public static final DoubleVector TOP = new DoubleVector(0, -1);
    public static final DoubleVector RIGHT = new DoubleVector(1, 0);
    public static final DoubleVector BOTTOM = new DoubleVector(0, 1);
    public static final DoubleVector LEFT = new DoubleVector(-1, 0);

    private final double x;
    private final double y;

    private DoubleVector(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public static DoubleVector of(double x, double y) {
        return new DoubleVector(x, y);
    }

    /**
     * The vector of the first two values.
     */
    public static DoubleVector of(double[] values) {
        return new DoubleVector(values[0], values[1]);
    }

    /**
     * The i-th component: 0 for x, 1 for y.
     */
    public double get(int i) {
        if (i == 0)
            return x;
        if (i == 1)
            return y;
        throw new IndexOutOfBoundsException("index " + i);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double dot(DoubleVector other) {
        return x * other.x + y * other.y;
    }

    /**
     * The matrix times this vector.
     */
    public DoubleVector transform(Matrix2D m) {
        return new DoubleVector(m.get(0, 0) * x + m.get(0, 1) * y, m.get(1, 0) * x + m.get(1, 1) * y);
    }

    public boolean isEqualTo(DoubleVector other) {
        return other != null && x == other.x && y == other.y;
    }

    public boolean equals(Object o) {
        return o instanceof DoubleVector && isEqualTo((DoubleVector) o);
    }

    public int hashCode() {
        long bits = Double.doubleToLongBits(x + 0.0) * 31 + Double.doubleToLongBits(y + 0.0);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
