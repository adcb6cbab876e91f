package app.layout2.selection;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

/**
 * The selected nodes of a layout graph: those the data provider under
 * {@link CoreLayouter#SELECTED_NODES_KEY} marks true.
 */
public class SelectionTracker {
    private Attributes marks;

    public SelectionTracker(LayoutGraph graph) {
        marks = graph.getAttribute(CoreLayouter.SELECTED_NODES_KEY);
    }

    /** Whether no node of the graph is selected (also when the graph has no selection provider). */
    public static boolean isEmpty(LayoutGraph graph) {
        SelectionTracker tracker = new SelectionTracker(graph);
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
            if (tracker.isSelected(it.node()))
                return false;
        return true;
    }

    public boolean isSelected(Node node) {
        return marks != null && marks.getBool(node);
    }

    /** Lets go of the graph's selection provider. */
    public void release() {
        marks = null;
    }
}
