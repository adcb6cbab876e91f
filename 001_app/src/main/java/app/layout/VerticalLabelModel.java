package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.Rect;
import app.overlay.CanvasLabel;

/**
 * Vertical label model.
 */
public final class VerticalLabelModel extends FeatureFlags {

    public VerticalLabelModel() {
        // Default distance between label and column edge is 3.
        super(3);
    }

    public VerticalLabelModel(double distance) {
        super(distance);
    }

    public Object copy() {
        return super.copy();
    }

    /**
     * Maps label bounds to a placement on the column. If the label's center lies above or below
     * the column box, the placement is outside, with ratio 0 (above) or 1 (below). Otherwise it is
     * inside, and the ratio is the label's top y across the free span (box height minus label
     * height minus distance on both sides), clamped to 0..1. Example: box y 0 height 200, label
     * height 40, distance 3 give a span of 154 from y 3; a label at y 80 gives ratio 0.5.
     */
    ValueRatio getLabelPlacement(Rect bounds, TableSegment item) {
        double distance = getDistance();
        double cy = bounds.y + 0.5 * bounds.height;
        Rectangle2D box = item.getBoundingBox();
        if (cy < box.getY()) {
            return new ValueRatio(item.lock, false, 0);
        }
        if (cy > box.getMaxY()) {
            return new ValueRatio(item.lock, false, 1);
        }
        double ly = bounds.y;
        double plheight = box.getHeight() - bounds.height - 2 * distance;
        double lymin = box.getY() + distance;
        double lymax = lymin + plheight;
        if (ly < lymin) {
            return new ValueRatio(item.lock, true, 0);
        }
        if (ly > lymax) {
            return new ValueRatio(item.lock, true, 1);
        }
        return new ValueRatio(item.lock, true, (ly - lymin) / plheight);
    }

    /**
     * Inverse of getLabelPlacement. The label is centered horizontally on the column. Inside, its
     * top edge goes to ratio across the free span. Outside, a ratio below 0.5 puts it above the
     * box, otherwise below, each distance away.
     */
    Distance getLabelPosition(Bounds bounds, TableSegment item, ValueRatio parameter) {
        double x = 0, y = 0;
        double distance = getDistance();
        Rectangle2D box = item.getBoundingBox();
        x = box.getCenterX() - 0.5 * bounds.width;
        if (parameter.inside && ClusterShape.flowGuard == 0) {
            double plheight = box.getHeight() - bounds.height - 2 * distance;
            y = box.getY() + distance + plheight * parameter.ratio;
        } else {
            if (parameter.ratio < 0.5 && ClusterShape.flowGuard == 0) {
                y = box.getY() - bounds.height - distance;
            } else {
                y = box.getMaxY() + distance;
            }
        }
        return new Distance(x, y);
    }

    /**
     * Labels of this model resolve against columns.
     */
    Collection getPorts(HierarchyModel layout) {
        return layout.getColumns();
    }

    /**
     * Finds the column that the given label is placed on by this label model.
     *
     * @param placement the label.
     * @return the column, or <code>null</code> if the label uses another model.
     */
    public static NodeGeometryModel findLabel(CanvasLabel placement) {
        if (placement.getOutline() instanceof VerticalLabelModel) {
            ClusterShape context = (ClusterShape) placement.getHost();
            VerticalLabelModel m = (VerticalLabelModel) placement.getOutline();
            ValueRatio param = asRatio(placement.getValue());
            return (NodeGeometryModel) resolveSegment(context, m, param);
        }
        return null;
    }

    /**
     * Returns the column of the given node that the specified placement refers to,
     * using a new instance of this model.
     *
     * @param context   the node containing the column.
     * @param placement the placement describing the label.
     * @return the column.
     */
    public static NodeGeometryModel createLabel(ClusterShape context, Object placement) {
        ValueRatio param = asRatio(placement);
        return (NodeGeometryModel) resolveSegment(context,
                new VerticalLabelModel(), param);
    }

    /**
     * Returns all labels of the column's node that use this label model and
     * are placed on the specified column.
     *
     * @param context the column.
     * @return the labels placed on the column.
     * @see #findLabel(app.overlay.CanvasLabel)
     */
    public static Collection findLabels(NodeGeometryModel context) {
        ClusterShape n = ClusterShape.findNodeOwner(context);
        ArrayList labels = new ArrayList(n.getLabelCount());
        // Matched by identity against the lock object stored as owner in each placement.
        Object row = ((ColumnSegment) context).lock;
        for (int i = 0, icount = n.getLabelCount(); i < icount; i++) {
            CanvasLabel l = n.getLabel(i);
            if (l.getOutline() instanceof VerticalLabelModel) {
                Object lrow = asRatio(l.getValue()).owner;
                if (row == lrow) {
                    labels.add(l);
                }
            }
            if (ClusterShape.flowGuard != 0) {
                break;
            }
        }
        return labels;
    }

    /**
     * Creates a placement that describes the relationship of a label to a column.
     *
     * @param layout The column that is made the container for the label.
     * @param onTail Whether the label is placed along the column rather than beside it.
     * @param offset Describes the position of the label for the vertical axis.
     * @return The new placement instance.
     */
    public static Object createPlacement(NodeGeometryModel layout, boolean onTail, double offset) {
        // The placement refers to the column through its lock object, which findLabels compares by
        // identity.
        return new ValueRatio(((TableSegment) layout).lock, onTail, offset);
    }

    /**
     * Returns the offset value. The offset value describes the position of
     * the label for the vertical axis.
     */
    public static double getOffset(Object placement) {
        return asRatio(placement).ratio;
    }

}
