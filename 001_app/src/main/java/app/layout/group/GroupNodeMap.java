package app.layout.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.organic.OrganicGraph;
import app.layout2.LayoutGraph;

/**
 * The group mode: nodes with the same two neighbours and no other edge (parallel paths of length
 * two between one pair of nodes) are laid out as one row between that pair. The preferred edge
 * lengths of the graph are kept as the primary lengths of the run.
 */
class GroupNodeMap extends GroupingStage {
    Attributes primary;

    GroupNodeMap(OrganicGraph graph, IntMap valueMap) {
        super(graph, valueMap);
    }

    List createStages(LayoutGraph g) {
        primary = g.getAttribute(OrganicGraph.EDGE_RADIUS_KEY);
        Map sets = new HashMap();
        List keys = new ArrayList();
        for (NodeIterator it = g.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            if (n.getDegree() != 2 || !isIncluded(n))
                continue;
            ArcIterator arcs = n.newLinkedCursor();
            Node a = ((Arc) arcs.getCurrent()).opposite(n);
            arcs.next();
            Node b = ((Arc) arcs.getCurrent()).opposite(n);
            if (a == b || a == n || b == n)
                continue;
            List key = a.getIndex() < b.getIndex() ? java.util.Arrays.asList(a, b, getKeyValue(n)) : java.util.Arrays.asList(b, a, getKeyValue(n));
            Bundle set = (Bundle) sets.get(key);
            if (set == null) {
                sets.put(key, set = new Bundle());
                keys.add(key);
            }
            set.add(n);
        }
        List result = new ArrayList();
        for (Iterator it = keys.iterator(); it.hasNext(); ) {
            List key = (List) it.next();
            Bundle set = (Bundle) sets.get(key);
            if (set.size() >= 2)
                result.add(new GroupLayoutStage((Node) key.get(0), (Node) key.get(1), set, g, graph, null));
        }
        return result;
    }
}
