/*
 * An open or close event at an x position, covering a vertical span and tied to a ClipStrategy,
 * ordered for a left-to-right sweep.
 */
package app.layout.chart;

import app.config.ArraySorter;

class SweepEvent implements Comparable {
    
    final boolean open;
    final double x;
    final double yBegin;
    final double yEnd;
    int openEventCount;
    final ClipStrategy graphicalObject;
    
    /**
     * Places the event at x 0 with an empty span.
     */
    SweepEvent(boolean open, ClipStrategy graphicalObject) {
        this(open, 0, 0, 0, graphicalObject);
    }
    
    SweepEvent(boolean open, double x, double yBegin, double yEnd, ClipStrategy graphicalObject) {
        this.open = open;
        this.graphicalObject = graphicalObject;
        this.x = x;
        // yBegin always holds the smaller y, so a span given in either direction is stored the
        // same way.
        if (yBegin < yEnd) {
            this.yBegin = yBegin;
            this.yEnd = yEnd;
        } else {
            this.yBegin = yEnd;
            this.yEnd = yBegin;
        }
    }
    
    public int compareTo(Object object) {
        int res;
        SweepEvent op = (SweepEvent) object;
        
        // Events sort by x. At equal x, open events come before close events: an open and a close
        // at x 10 compare as -1, and two events of the same kind compare as 0.
        if ((res = ArraySorter.compare(x, op.x)) != 0) {
            return res;
        }
        if (open) {
            return (op.open ? 0 : -1);
        } else {
            return (op.open ? 1 : 0);
        }
    }
    
    public java.lang.String toString() {
        return "Event{" +
                "open=" + open +
                ", x=" + x +
                ", yBegin=" + yBegin +
                ", yEnd=" + yEnd +
                ", openEventCount=" + openEventCount +
                ", graphicalObject=" + graphicalObject +
                '}';
    }
}
