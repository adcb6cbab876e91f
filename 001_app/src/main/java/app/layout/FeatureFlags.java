package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.Collection;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.geom.Distance;
import app.geom.Rect;
import app.graph.EdgeList;
import app.layout2.GraphSource;
import app.layout2.LabelModel;
import app.layout2.NodeLayout;
import app.layout2.NodePorts;

/**
 * Base of the label models of table nodes: a label sits on one column or row of its table node,
 * inside or outside it, at a ratio along it and at a distance from its border. Its value is a
 * ValueRatio that names the column or row by its lock, so copies of the table keep their labels.
 */
abstract class FeatureFlags implements LabelModel, Cloneable {
    private final double distance;

    FeatureFlags(double distance) {
        this.distance = distance;
    }

    public Object copy() {
        try {
            return clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public double getDistance() {
        return distance;
    }

    abstract ValueRatio getLabelPlacement(Rect bounds, TableSegment item);

    abstract Distance getLabelPosition(Bounds bounds, TableSegment item, ValueRatio parameter);

    /** The columns or the rows a label of this model may sit on. */
    abstract Collection getPorts(HierarchyModel layout);

    static ValueRatio asRatio(Object value) {
        return (ValueRatio) value;
    }

    /** The column or row of the table node that the placement names, or null. */
    static TableSegment resolveSegment(ClusterShape node, FeatureFlags model, ValueRatio placement) {
        for (Object s : model.getPorts(node.getHierarchy())) {
            if (((TableSegment) s).lock == placement.owner) {
                return (TableSegment) s;
            }
        }
        return null;
    }

    /** No column or row: the label sits on the first one. */
    public Object createInitialValue() {
        return null;
    }

    public EdgeList createLabelList(GraphSource label, NodeLayout node) {
        EdgeList candidates = new EdgeList();
        candidates.add(new NodePorts(label.getLabelModel(), toLabelValue(label.getLabelModel(), node), label, false));
        return candidates;
    }

    /** The placement on the column or row under the label's centre, else on the first one. */
    public Object toLabelValue(DoubleRect labelBounds, NodeLayout node) {
        Rect box = labelBounds.toRect();
        TableSegment on = null;
        for (Object s : getPorts(((ClusterShape) node).getHierarchy())) {
            Rectangle2D r = ((TableSegment) s).getBoundingBox();
            if (on == null || r.contains(box.getCenterX(), box.getCenterY())) {
                on = (TableSegment) s;
            }
        }
        return on == null ? null : getLabelPlacement(box, on);
    }

    public DoubleRect createLabelBounds(Bounds labelSize, NodeLayout node, Object value) {
        ClusterShape shape = (ClusterShape) node;
        TableSegment on = value == null ? null : resolveSegment(shape, this, asRatio(value));
        if (on == null) {
            return new DoubleRect(new Rect(node.getX(), node.getY(), labelSize.getWidth(), labelSize.getHeight()));
        }
        Distance p = getLabelPosition(labelSize, on, asRatio(value));
        return new DoubleRect(new Rect(p.getX(), p.getY(), labelSize.getWidth(), labelSize.getHeight()));
    }
}
