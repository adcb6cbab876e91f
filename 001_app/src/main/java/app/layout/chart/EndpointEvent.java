/*
 * Holds one sweep event with a position, a [min..max] range, a type byte (OPEN_TYPE 8 or
 * CLOSE_TYPE -8), an id and an optional payload, plus two edge lists for items opened and closed
 * at it. Equality and hashing use only the id, so two events with the same id are equal whatever
 * their positions. When RoutingFlags.FLAG is zero, addEvent and addEndpoint put an item in
 * openEdges if isTopOrLeft holds and in closeEdges otherwise.
 */
package app.layout.chart;

import app.graph.EdgeList;
import app.graph.PathIterator;

class EndpointEvent {
    public static final byte OPEN_TYPE = 8;
    public static final byte CLOSE_TYPE = -8;
    private double position;
    private double min;
    private double max;
    private byte type;
    private long id;
    private Object payload;
    public EdgeList openEdges;
    public EdgeList closeEdges;

    public EndpointEvent(double position, double min, double max, byte type, long id) {
        this.position = position;
        this.min = min;
        this.max = max;
        this.type = type;
        this.id = id;
        this.openEdges = new EdgeList();
        this.closeEdges = new EdgeList();
    }

    public boolean equals(Object o) {
        if (o instanceof EndpointEvent) {
            EndpointEvent item = (EndpointEvent) o;
            return item.id == this.id;
        }
        return false;
    }

    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, in line with equals;
        // e.g. id 0x100000002 hashes to 3.
        return (int) (this.id ^ (this.id >>> 32));
    }

    public void addEvent(boolean isTopOrLeft, EndpointEvent ep) {
        if (isTopOrLeft) {
            this.openEdges.add(ep);
            if (RoutingFlags.FLAG == 0) {
                return;
            }
        }
        this.closeEdges.add(ep);
    }

    public void addEndpoint(boolean isTopOrLeft, Segment ep) {
        if (isTopOrLeft) {
            this.openEdges.add(ep);
            if (RoutingFlags.FLAG == 0) {
                return;
            }
        }
        this.closeEdges.add(ep);
    }

    /**
     * Adds ep only when that same object, compared by identity, is not already in the list; an
     * empty list gets ep at once.
     */
    private void addIfAbsent(EdgeList edgeList, Segment ep) {
        int count = RoutingFlags.FLAG;
        if (edgeList.isEmpty()) {
            edgeList.add(ep);
            if (count == 0) {
                return;
            }
        }
        boolean exists = false;
        PathIterator epi = edgeList.cursor();
        while (epi.ok()) {
            if (count != 0) {
                break;
            }
            if (exists) {
                break;
            }
            if (epi.current() == ep) {
                exists = true;
            }
            epi.next();
        }
        if (!exists) {
            edgeList.add(ep);
        }
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public double getPosition() {
        return this.position;
    }

    public double getMin() {
        return this.min;
    }

    public double getMax() {
        return this.max;
    }

    public byte getType() {
        return this.type;
    }

    public long getId() {
        return this.id;
    }

    public Object getPayload() {
        return this.payload;
    }

    /**
     * Any type other than 8 prints as CLOSE; an open event looks like OPEN;2.0;[0.0..5.0];#7.
     */
    public String toString() {
        return new StringBuffer().append(this.type == 8 ? "OPEN;" : "CLOSE;").append(this.position).append(";[").append(this.min).append("..").append(this.max).append("]").append(";#").append(this.id).toString();
    }
}
