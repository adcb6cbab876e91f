/*
 * Registers the labels of each node as rectangles with a label strategy, each widened by a margin
 * and paired with a cost factor, and later copies the labels found for an edge onto its EdgeData.
 * placeLabels sets hasLabels from the options, and storeLabelState does nothing while it is false,
 * so placeLabels has to run first. Labels flagged in the skip map are never registered. When the
 * options skip contained labels, a label lying fully inside its node is also left out.
 */
package app.graph.route;

import app.geom.Bounds;
import app.geom.Rect;
import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.GraphSource;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class LabelCrossingStage extends AbstractLabelPlacer {

    /**
     * Same amount as the literal 3 used on each side in expandBounds.
     */
    private static final double LABEL_MARGIN = 3.0D;
    /**
     * Written by placeLabels; storeLabelState returns without work while it is false.
     */
    boolean hasLabels;

    public void placeLabels(LayoutContext context, LabelStrategy strategy) {
        boolean flagSet = LayoutStage.flag;
        super.placeLabels(context, strategy);
        this.hasLabels = context.getOptions()
                .isConsiderNodeLabels();
        if (!this.hasLabels) {
            return;
        }
        // Per-label cost factors; when the map is absent every label gets factor 1.
        Attributes factors = context.getGraph()
                .getDataMap("y.layout.router.polyline.EdgeRouter.LABEL_CROSSING_COST_FACTOR_DPKEY");
        boolean skipEmbeddedLabels = context.getOptions()
                .isSkipContained();
        LayoutGraph g = context.getGraph();
        Attributes skippedLabels = g.getDataMap(Keys.SKIP_LABELS);
        NodeIterator nodeIter = g.getNodeIterator();

        while (nodeIter.hasNext()) {
            // getFirst reads the current node, and the iterator only advances after all of that
            // node's labels are handled.
            Node n = nodeIter.getFirst();
            NodeLayout nodeBox = g.nodeBoxOf(n);
            GraphSource[] labels = g.childNodesOf(n);
            int labelIndex = 0;
            while (true) {
                if (labelIndex < labels.length) {
                    GraphSource label = labels[labelIndex];
                    if (flagSet) {
                        break;
                    }
                    if (skippedLabels == null || !skippedLabels.getBool(label)) {
                        Rect labelBox = getLabelBounds(label, nodeBox);
                        // labels lying completely inside their node may be skipped
                        if (!skipEmbeddedLabels || !(nodeBox.getX() <= labelBox.x)
                                || !(nodeBox.getX() + nodeBox.getWidth() >= labelBox.getX() + labelBox.getWidth())
                                || !(nodeBox.getY() <= labelBox.getY())
                                || !(nodeBox.getY() + nodeBox.getHeight() >= labelBox.getY() + labelBox.getHeight())) {
                            // Reached when skipping is off or the label box sticks out of the node
                            // box on any side; e.g. node x 0 width 50 and label x 40 width 20 end
                            // at 50 and 60, so the label is registered.
                            Rect extendedLabelBox = expandBounds(labelBox);
                            double costFactor = factors != null ? factors.getDouble(label) : 1.0D;
                            strategy.register(extendedLabelBox, new PositionedItem(label, costFactor));
                        }
                    }
                    ++labelIndex;
                    if (!flagSet) {
                        continue;
                    }
                }
                nodeIter.next();
                break;
            }
            if (flagSet) {
                return;
            }
        }
    }

    /**
     * Places the label model's bounds relative to the node layout through the label's outline and
     * user data, then turns the result into a Rect.
     */
    static Rect getLabelBounds(GraphSource label, NodeLayout nodeBox) {
        Bounds labelBox = label.getLabelModel()
                .getBounds();
        return label.getOutline().createLabelBounds(labelBox, nodeBox, label.getUserData())
                .toRect();
    }

    /**
     * Grows the box by 3 on each side; e.g. x 10 and width 20 become x 7 and width 26.
     */
    private static Rect expandBounds(Rect rect) {
        return new Rect(rect.getX() - 3.0D,
                rect.getY() - 3.0D,
                rect.getWidth() + 6.0D,
                rect.getHeight() + 6.0D);
    }

    /**
     * Gathers the PositionedItem payloads among the controller's entries for this edge into two
     * parallel lists of items and positions.
     */
    public void storeLabelState(EdgeData data) {
        boolean flagSet = LayoutStage.flag;
        if (this.hasLabels) {
            Iterator iter = this.getController()
                    .getNodes(data)
                    .iterator();
            List labels = new ArrayList<>();
            List positions = new ArrayList<>();
            int count;
            while (true) {
                if (iter.hasNext()) {
                    WeightedEntry entry = (WeightedEntry) iter.next();
                    // Set to 1 only for label payloads, so entries carrying other payloads are
                    // skipped.
                    count = entry.getPayload() instanceof PositionedItem ? 1 : 0;
                    if (flagSet) {
                        break;
                    }
                    if (count == 0) {
                        continue;
                    }
                    PositionedItem info = (PositionedItem) entry.getPayload();
                    labels.add(info.getItem());
                    // Positions are added in the same order as the items, so both lists match
                    // index by index.
                    positions.add(new Double(info.getPosition()));
                    if (!flagSet) {
                        continue;
                    }
                }
                count = labels.size();
                break;
            }
            // Attributes are written only when at least one label was found, so an edge with no
            // label entries gets neither key.
            if (count > 0) {
                data.putAttribute(PropertyKeys.LABEL_ITEMS, labels);
                data.putAttribute(PropertyKeys.LABEL_POSITIONS, positions);
            }
        }
    }

    /**
     * Removes both label attributes that storeLabelState may have written.
     */
    public void clearLabelState(EdgeData data) {
        data.removeAttribute(PropertyKeys.LABEL_ITEMS);
        data.removeAttribute(PropertyKeys.LABEL_POSITIONS);
    }
}
