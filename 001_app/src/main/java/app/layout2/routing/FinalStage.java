package app.layout2.routing;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DelegatingLayouter;
import app.layout2.EdgeCostModel;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.LayoutGraph;
import app.layout2.Vertex;

/**
 * The outermost stage of the multi-stage layouter. After the core layout, and while it is enabled,
 * it places every label again from the data its model keeps for it, so that labels follow the
 * nodes and edges they belong to.
 */
public class FinalStage extends DelegatingLayouter {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        layoutCore(graph);
        if (enabled)
            placeLabels(graph);
    }

    private void placeLabels(LayoutGraph graph) {
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node node = c.getFirst();
            GraphSource[] labels = graph.getChildNodes(node);
            for (int i = 0; i < labels.length; i++) {
                LabelModel model = labels[i].getOutline();
                DoubleRect box = labels[i].getLabelModel();
                if (model != null && box != null)
                    labels[i].setLabelModel(model.createLabelBounds(box.getBounds(), graph.getNodeBox(node), labels[i].getUserData()));
            }
        }
        for (ArcIterator c = graph.edges(); c.hasCurrent(); c.next()) {
            Arc arc = c.getNode();
            Vertex[] labels = graph.getEdgeArray(arc);
            for (int i = 0; i < labels.length; i++) {
                EdgeCostModel model = labels[i].getLabelStrategy();
                DoubleRect box = labels[i].getLabelModel();
                if (model != null && box != null) {
                    Bounds size = box.getBounds();
                    labels[i].setLabelModel(model.placeLabel(size, graph.getEdgePoints(arc),
                        graph.getNodeBox(arc.getSource()), graph.getNodeBox(arc.getTarget()), labels[i].getUserData()));
                }
            }
        }
    }
}
