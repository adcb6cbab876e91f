package app.sweep;

/**
 * How far something reaches out from an edge on each side: to its left and right (seen along the
 * edge), beyond its start (top) and beyond its end (bottom). All start at 0.
 */
public class SideExtents {
    private double left;
    private double right;
    private double top;
    private double bottom;

    public SideExtents() {
    }

    public SideExtents(double left, double right, double top, double bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public double getLeft() {
        return left;
    }

    public void setLeft(double left) {
        this.left = left;
    }

    public double getRight() {
        return right;
    }

    public void setRight(double right) {
        this.right = right;
    }

    public double getTop() {
        return top;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public double getBottom() {
        return bottom;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }

    public String toString() {
        return "SideExtents[left=" + left + ", right=" + right + ", top=" + top + ", bottom=" + bottom + "]";
    }
}
