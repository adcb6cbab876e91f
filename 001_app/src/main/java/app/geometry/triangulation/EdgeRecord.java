/*
 * Holds one oriented segment in the sweep. start and end follow sweep order, segment is rebuilt
 * from them with the owner's kernel, and dual keeps the input Segment. pending holds the graph
 * node where the record was last met, and next chains records for fixBoundary.
 */
package app.geometry.triangulation;

import app.geometry.Point2;
import app.geometry.Segment;
import app.graph.Node;
import app.graph.Slot;

/**
 * Implements an item of an edge record
 */
public class EdgeRecord {
    Node pending;
    Slot data;
    Point2 start;
    Segment segment;
    Point2 end;
    Segment dual;
    EdgeRecord next;
    int index;
    private final DelaunayTriangulator owner;

    public EdgeRecord(DelaunayTriangulator owner, Point2 startSite, Point2 endSite,
                      Segment originalEdge, int lineNo) {
        this.owner = owner;
        this.start = startSite;
        this.end = endSite;
        this.index = lineNo;
        this.dual = originalEdge;
        // Needs the owner's predicates, so a record can only be built once sweepSites has stored
        // them.
        segment = DelaunayTriangulator.predicatesOf(owner).newSegment(start, end);
        next = null;
    }

    void setNext(EdgeRecord next) {
        this.next = next;
    }

    public EdgeRecord getNext() {
        return next;
    }

    public Object getStart() {
        return start;
    }

    public Object getEnd() {
        return end;
    }

    public boolean hasNext() {
        return next != null;
    }

    void setData(Slot node) {
        this.data = node;
    }

    public String toString() {
        return new StringBuffer().append(start).append(" ").append(end).
                toString();
    }

    /**
     * True when seedEdges kept the input direction, and false when it swapped the endpoints.
     */
    public boolean isSourceSite() {
        return start.equals(dual.getStart());
    }

    int getIndex() {
        return index;
    }
}
