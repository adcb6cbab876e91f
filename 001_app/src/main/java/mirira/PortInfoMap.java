package mirira;

import app.graph.Arc;

/**
 * The port records of the arcs ({@link NodePortInfo}), which {@link BendSimplifier} clears of their
 * overrides after the layout. Written from that caller; nothing implements it yet.
 */
interface PortInfoMap {
    NodePortInfo get(Arc edge);
}
