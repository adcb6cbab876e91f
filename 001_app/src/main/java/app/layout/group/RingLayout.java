package app.layout.group;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.organic.OrganicGraph;
import app.layout2.LayoutGraph;

/**
 * The ring mode: a cycle of nodes with two edges each that leaves a node of more edges and comes
 * back to it is laid out, with that node, as one circle.
 */
class RingLayout extends GroupingStage {
    RingLayout(OrganicGraph graph, IntMap valueMap) {
        super(graph, valueMap);
    }

    List createStages(LayoutGraph g) {
        List result = new ArrayList();
        java.util.Set used = new java.util.HashSet();
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next()) {
            Node hub = it.node();
            if (hub.getDegree() <= 2)
                continue;
            for (ArcIterator arcs = hub.newLinkedCursor(); arcs.hasCurrent(); arcs.next()) {
                Bundle ring = new Bundle();
                Arc arc = (Arc) arcs.getCurrent();
                Node curr = arc.opposite(hub);
                while (curr != hub && curr.getDegree() == 2 && isIncluded(curr) && !used.contains(curr) && !ring.contains(curr)) {
                    ring.add(curr);
                    arc = otherArc(curr, arc);
                    curr = arc.opposite(curr);
                }
                if (curr == hub && ring.size() >= graph.getChildLimit() - 1) {
                    used.addAll(ring);
                    ring.add(hub);
                    result.add(new GroupOrderContext(ring, g, null, LayoutUtils.getLayoutSpacing(graph)));
                }
            }
        }
        return result;
    }

    private static Arc otherArc(Node node, Arc arc) {
        for (ArcIterator arcs = node.newLinkedCursor(); arcs.hasCurrent(); arcs.next())
            if (arcs.getCurrent() != arc)
                return (Arc) arcs.getCurrent();
        return arc;
    }
}
