/*
 * Walks a chain of segments as a PathIterator, following each segment's before link until it
 * reaches null. Coordinates come from the segment's locate, and the winding rule is fixed at
 * construction.
 */
package app.overlay;

import java.awt.geom.PathIterator;

final class SegmentIterator implements PathIterator {
    private AbstractSegment current;
    private final int windingRule;

    SegmentIterator(AbstractSegment part, int windingRule) {
        this.windingRule = windingRule;
        this.current = part;
    }

    public int currentSegment(float[] coordinates) {
        return this.current.locate(coordinates);
    }

    public int currentSegment(double[] coordinates) {
        return this.current.locate(coordinates);
    }

    public int getWindingRule() {
        return this.windingRule;
    }

    public boolean isDone() {
        return this.current == null;
    }

    /**
     * Must not be called once isDone is true, since current is then null.
     */
    public void next() {
        this.current = this.current.before;
    }
}
