package app.layout.force;

import app.graph.Arc;

class EdgeUpdateTask implements Runnable {
    private final EdgeRouter outer;
    private final Arc edge;

    EdgeUpdateTask(EdgeRouter router, Arc arc) {
        this.outer = router;
        this.edge = arc;
    }

    @Override
    public void run() {
        // The stored arc is only a lookup key; rerouting acts on the matching edge of the current
        // graph.
        Arc found = EdgeRouter.graphOf(outer).findEdgeFor(edge);
        // The edge may have been removed before this task runs; nothing to reroute then.
        if (found == null) {
            return;
        }
        if (!EdgeRouter.graphOf(outer).isPlaceable(found)) {
            return;
        }
        outer.reroute(found, edge);
    }

}
