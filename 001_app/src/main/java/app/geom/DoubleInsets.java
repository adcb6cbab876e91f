package app.geom;

/**
 * Immutable insets: the space kept free at the top, left, bottom and right.
 */
public class DoubleInsets {
    public final double top;
    public final double left;
    public final double bottom;
    public final double right;

    public DoubleInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public DoubleInsets(java.awt.Insets insets) {
        this(insets.top, insets.left, insets.bottom, insets.right);
    }

    public double getTop() {
        return top;
    }

    public double getLeft() {
        return left;
    }

    public double getBottom() {
        return bottom;
    }

    public double getRight() {
        return right;
    }

    /**
     * The insets an object stands for: DoubleInsets themselves, or AWT insets; null otherwise.
     */
    public static DoubleInsets fromObject(Object o) {
        if (o instanceof DoubleInsets)
            return (DoubleInsets) o;
        if (o instanceof java.awt.Insets)
            return new DoubleInsets((java.awt.Insets) o);
        return null;
    }

    public boolean equals(Object o) {
        if (!(o instanceof DoubleInsets))
            return false;
        DoubleInsets i = (DoubleInsets) o;
        return top == i.top && left == i.left && bottom == i.bottom && right == i.right;
    }

    public int hashCode() {
        return Double.hashCode(top) + 31 * Double.hashCode(left) + 961 * Double.hashCode(bottom) + 29791 * Double.hashCode(right);
    }

    public String toString() {
        return "top: " + top + " left: " + left + " bottom: " + bottom + " right: " + right;
    }

    /**
     * The insets an attribute value stands for: DoubleInsets as they are, java.awt.Insets
     * converted, anything else null.
     */
    public static DoubleInsets from(Object value) {
        if (value instanceof DoubleInsets)
            return (DoubleInsets) value;
        if (value instanceof java.awt.Insets)
            return new DoubleInsets((java.awt.Insets) value);
        return null;
    }
}
