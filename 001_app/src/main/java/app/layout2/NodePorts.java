/*
 * Adds no behavior to PathStep; each of its four constructors passes its arguments straight to the
 * matching superclass constructor.
 */
package app.layout2;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;

public class NodePorts extends PathStep {

    public NodePorts(Distance p0, Bounds p1, Object p2, GraphSource p3) {
        super(p0, p1, p2, p3);
    }

    public NodePorts(DoubleRect p0, Object p1, GraphSource p2) {
        super(p0, p1, p2);
    }

    /**
     * The trailing boolean is forwarded unchanged.
     */
    public NodePorts(DoubleRect p0, Object p1, GraphSource p2, boolean p4) {
        super(p0, p1, p2, p4);
    }

    public NodePorts(Distance p0, Bounds p1, Object p2, GraphSource p3, boolean p4) {
        super(p0, p1, p2, p3, p4);
    }

}
