package app.geom;

/**
 * An immutable size: a width and a height.
 */
public class Bounds {
    public final double width;
    public final double height;

    public Bounds(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Bounds))
            return false;
        Bounds other = (Bounds) o;
        return width == other.width && height == other.height;
    }

    public int hashCode() {
        return Double.hashCode(width) * 31 + Double.hashCode(height);
    }

    public String toString() {
        return "W: " + width + " H: " + height;
    }
}
