/*
 * Runnable that looks up the listener graph's current edge for the stored arc and reports it,
 * together with the stored arc, through onEdgeChanged.
 */
package app.layout.force;

import app.graph.Arc;

class EdgeUpdateTask implements Runnable {
    private final LayoutEventListener outer;
    private final Arc edge;

    EdgeUpdateTask(LayoutEventListener router, Arc arc) {
        this.outer = router;
        this.edge = arc;
    }

    @Override
    public void run() {
        Arc found = LayoutEventListener.getGraph(outer).getEdgeFor(edge);
        if (found == null) {
            return;
        }
        // An edge whose getGraph() is null is skipped as well.
        if (found.getGraph() == null) {
            return;
        }
        outer.onEdgeChanged(found, edge);
    }

}
