package app.layout.group;

import java.awt.geom.Rectangle2D;

import app.geom.Distance;
import app.geom.Interval;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

/**
 * The placer of a sibling stage: after the placement it records where the node that joins the set
 * to the rest of the graph lies, from the center of the set, so that the stage can turn the set
 * to face the rest.
 */
class SiblingLabelPlacer extends LabelPlacer {
    private final SiblingLayoutStage stage;

    SiblingLabelPlacer(SiblingLayoutStage stage) {
        this.stage = stage;
    }

    protected void onFinish(TreeLayoutStage grouping, LayoutGraph graph, LayoutGraph workCopy) {
        Node source = SiblingLayoutStage.getSourceNode(stage);
        if (source == null)
            return;
        Rectangle2D box = LayoutUtil.boundsOf(graph, grouping.nodes.newCursor());
        Distance center = graph.getCenter(source);
        SiblingLayoutStage.storeOffset(stage, LayoutUtils.pointOf(new Distance(center.x - box.getCenterX(), center.y - box.getCenterY())));
    }
}
