/*
 * An interval from low to high with lower and upper offsets and a closed flag. The shorter
 * constructors default both offsets to zero and closed to true.
 */
package app.layout.chart;

class Span implements Cloneable {

    final double upperOffset;

    final double low;
    double high;
    final double lowerOffset;
    final boolean closed;

    Span(double leftEdge, double rightEdge) {
        this(leftEdge, rightEdge, 0, 0, true);
    }

    Span(double leftEdge, double rightEdge, double lo, double ho) {
        this(leftEdge, rightEdge, lo, ho, true);
    }

    Span(double leftEdge, double rightEdge, boolean closedInterval) {
        this(leftEdge, rightEdge, 0, 0, closedInterval);
    }

    /**
     * Mind the argument order: lo sets lowerOffset and ho sets upperOffset; only high can change
     * after construction.
     */
    Span(double leftEdge, double rightEdge, double lo, double ho, boolean closedInterval) {
        this.upperOffset = ho;
        this.low = leftEdge;
        this.lowerOffset = lo;
        this.high = rightEdge;
        this.closed = closedInterval;
    }

    /**
     * Shallow copy through Object.clone; the exception cannot occur because the class is
     * Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException cce) {
            throw new InternalError();
        }
    }

}
