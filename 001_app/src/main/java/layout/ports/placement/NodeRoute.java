/*
 * EdgeRoute copy of another route's settings, offsets, ends, layer and routed flag, plus an arc
 * that getEdge returns instead of null.
 */
package layout.ports.placement;

import app.graph.Arc;

class NodeRoute extends EdgeRoute
{
    private final Arc edge;

    NodeRoute(final Arc edge, final EdgeRoute info) {
        super(info.getGraph(), info.getStartOffset(), info.getSource(), info.getTarget(), info.getEndOffset(), info.getLayer());
        this.edge = edge;
        this.setRouted(info.isRouted());
    }

    @Override
    public Arc getEdge() {
        return this.edge;
    }
}
