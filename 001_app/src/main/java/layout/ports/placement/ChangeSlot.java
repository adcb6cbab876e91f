/*
 * Mutable holder that groups one arc with two indices, a flag, a count and the port constraints
 * before and after.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.layout2.PortConstraint;

final class ChangeSlot {
    Arc edge;
    int fromIndex;
    int toIndex;
    boolean flag;
    int count;
    PortConstraint before;
    PortConstraint after;
}
