/*
 * Gives fixed, minimal answers for both the edge cost model and the label model. Every value it
 * creates is an AngleInterpolator built from one rectangle passed as both arguments. Label bounds
 * are read back from that value's bounds field, and both list methods return a new, empty
 * EdgeList.
 */
package app.overlay;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.graph.EdgeList;
import app.layout2.EdgeCostModel;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.layout2.Vertex;

/**
 * Provides default values for edges and labels.
 */
final class BoundsFactory implements EdgeCostModel, LabelModel {

    BoundsFactory() {
    }

    public Object computePolarData(final DoubleRect startOrientation, final Polyline line,
                                  final NodeLayout startNode, final NodeLayout endNode) {
        // Only the start orientation is used. The line and both node layouts are ignored.
        return new AngleInterpolator(startOrientation, startOrientation);
    }

    public Object createDefaultInfo() {
        return createInitialValue();
    }

    public Object createInitialValue() {
        // The initial value wraps a zero-sized rectangle at the origin.
        final DoubleRect zeroAngle = new DoubleRect(0, 0, 0, 0);
        return new AngleInterpolator(zeroAngle, zeroAngle);
    }

    public DoubleRect placeLabel(final Bounds prefix, final Polyline line, final NodeLayout targetNode,
                                  final NodeLayout currentNode, final Object newValue) {
        // The cast assumes the value was made by this class, so any other object type throws
        // ClassCastException. The result is a new DoubleRect built from the bounds field, not the
        // field itself.
        return new DoubleRect(((AngleInterpolator) newValue).bounds);
    }

    public EdgeList createEdgeLabelLayouts(final Vertex nextVertex, final Polyline line,
                                   final NodeLayout startNode3, final NodeLayout endNode3) {
        return new EdgeList();
    }

    public Object toLabelValue(final DoubleRect prefix, final NodeLayout nodeLayout) {
        return new AngleInterpolator(prefix, prefix);
    }

    public DoubleRect createLabelBounds(final Bounds prefix, final NodeLayout nodeLayout, final Object newValue) {
        return new DoubleRect(((AngleInterpolator) newValue).bounds);
    }

    public EdgeList createLabelList(final GraphSource graph, final NodeLayout nodeLayout) {
        return new EdgeList();
    }

}
