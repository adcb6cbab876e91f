package app.layout.chart;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.ItemList;
import app.layout2.LayoutGraph;
import java.util.Collection;
import java.util.Collections;

/**
 * What a {@link TickGenerator} lays the port ticks out in: the graph, each node's labels (the
 * count of which tells how many ticks it wants) and the map its new port candidate sets go to.
 */
class TickLayoutContext {
    private final LayoutGraph graph;
    private final Attributes labels;
    private final CapacityMap slots;

    TickLayoutContext(LayoutGraph graph, Attributes labels, CapacityMap slots) {
        this.graph = graph;
        this.labels = labels;
        this.slots = slots;
    }

    LayoutGraph getGraph() {
        return graph;
    }

    NodeIterator nodes() {
        return graph.nodes();
    }

    Collection getLabels(Node node) {
        Collection c = labels == null ? null : (Collection) labels.get(node);
        return c == null ? Collections.EMPTY_LIST : c;
    }

    void setSlots(Node node, ItemList candidates) {
        slots.set(node, candidates);
    }
}
