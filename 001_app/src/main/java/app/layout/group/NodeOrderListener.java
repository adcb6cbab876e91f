package app.layout.group;

import java.util.Comparator;

import app.graph.GraphEvent;
import app.graph.GraphListener;

/**
 * Listens to the work graph of a group's layout with the layout's node order (the comparator
 * applied to the nodes the copies stand for). The strategies of this package create no nodes in
 * the work graph, so no event asks for a node to be put in order.
 */
class NodeOrderListener implements GraphListener {
    private final Comparator order;

    NodeOrderListener(LayoutBase layout, Comparator comparator) {
        this.order = new MappedComparator(layout, comparator);
    }

    public void onGraphEvent(GraphEvent e) {
    }
}
