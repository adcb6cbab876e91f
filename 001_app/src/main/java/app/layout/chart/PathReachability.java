/*
 * Walks a node's parent chain in the LayerGraph and puts a scan item for each unmarked ancestor
 * into one pending list that both walks share. visit does this for a node not yet visited, through
 * LayerGraph.enqueue. visitAndCheck does it for a visited node, through LayerGraph.push, and then
 * checks the collected demands against capacities with allValid.
 */
package app.layout.chart;

import app.graph.EdgeList;
import app.graph.Node;
import app.graph.PathIterator;

class PathReachability {
    private final LayerGraph layerGraph;
    private EdgeList pending;     // scan items collected along parent chains

    public PathReachability(LayerGraph layerGraph) {
        this.layerGraph = layerGraph;
        pending = new EdgeList();
    }

    /**
     * Does nothing for a node already visited. The start node itself is never added; marked
     * ancestors are skipped, but the walk goes on past them up to the root, where the parent is
     * null.
     */
    public void visit(Node n) {
        int flag = RoutingFlags.FLAG;
        GraphNode e = (GraphNode) LayerGraph.nodeInfos(layerGraph).get(n);
        if (e.visited) {
            return;
        }
        boolean done = false;
        // walk up the parent chain, skipping marked nodes
        while (!done) {
            n = (Node) e.getParent();
            if (n != null) {
                e = (GraphNode) LayerGraph.nodeInfos(layerGraph).get(n);
                if (LayerGraph.markers(layerGraph).getBool(n)) {
                    continue;
                }
                LayerGraph.enqueue(layerGraph, pending, GraphNode.toScanItem(e));
                if (flag == 0) {
                    continue;
                }
            }
            done = true;
        }
    }

    /**
     * Returns false at once for a node not yet visited; otherwise it returns allValid over
     * pending.
     */
    public boolean visitAndCheck(Node n) {
        int flag = RoutingFlags.FLAG;
        GraphNode e = (GraphNode) LayerGraph.nodeInfos(layerGraph).get(n);
        if (!e.visited) {
            return false;
        }
        boolean done = false;
        // walk up the parent chain, skipping marked nodes
        while (!done) {
            n = (Node) e.getParent();
            if (n != null) {
                e = (GraphNode) LayerGraph.nodeInfos(layerGraph).get(n);
                if (LayerGraph.markers(layerGraph).getBool(n)) {
                    continue;
                }
                LayerGraph.push(layerGraph, pending, GraphNode.toScanItem(e));
                if (flag == 0) {
                    continue;
                }
            }
            done = true;
        }
        return allValid();
    }

    /**
     * True for an empty list. Example, from the last item back: demand 2 with capacity 5 passes
     * (sum 2), then demand 3 with capacity 4 fails because the sum 5 exceeds 4. An item with
     * demand 0 is only checked against its own demand.
     */
    private boolean allValid() {
        int flag = RoutingFlags.FLAG;
        boolean valid = true;
        int cumDemand = 0;
        PathIterator it = pending.cursor();
        it.seekLast();
        // from the last item back, no item's capacity may fall short of the demand summed so far
        while (it.hasCurrent()) {
            if (flag != 0) {
                return valid;
            }
            if (!valid) {
                break;
            }
            ScanItem si = (ScanItem) it.getCurrent();
            cumDemand += si.demand;
            if ((si.demand > 0) && (si.capacity < cumDemand)) {
                valid = false;
            }
            if (si.capacity < si.demand) {
                valid = false;
            }
            it.previous();
        }
        return valid;
    }
}
