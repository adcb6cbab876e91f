package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.Rect;
import app.overlay.CanvasLabel;

/**
 * Horizontal label model.
 */
public final class HorizontalLabelModel extends FeatureFlags {

    public HorizontalLabelModel() {
        // Default distance between label and row edge is 3.
        super(3);
    }

    public HorizontalLabelModel(double distance) {
        super(distance);
    }

    public Object copy() {
        return super.copy();
    }

    /**
     * Maps label bounds to a placement on the row. If the label's center lies left or right of the
     * row box, the placement is outside, with ratio 0 (left) or 1 (right). Otherwise it is inside,
     * and the ratio is the label's left x across the free span (box width minus label width minus
     * distance on both sides), clamped to 0..1. Example: box x 0 width 200, label width 40,
     * distance 3 give a span of 154 from x 3; a label at x 80 gives ratio 0.5.
     */
    ValueRatio getLabelPlacement(Rect bounds, TableSegment item) {
        double distance = getDistance();
        double cx = bounds.x + 0.5 * bounds.width;
        Rectangle2D box = item.getBoundingBox();
        if (cx < box.getX()) {
            return new ValueRatio(item.lock, false, 0);
        }
        if (cx > box.getMaxX()) {
            return new ValueRatio(item.lock, false, 1);
        }
        double lx = bounds.x;
        double plwidth = box.getWidth() - bounds.width - 2 * distance;
        double lxmin = box.getX() + distance;
        double lxmax = lxmin + plwidth;
        if (lx < lxmin) {
            return new ValueRatio(item.lock, true, 0);
        }
        if (lx > lxmax) {
            return new ValueRatio(item.lock, true, 1);
        }
        return new ValueRatio(item.lock, true, (lx - lxmin) / plwidth);
    }

    /**
     * Inverse of getLabelPlacement. The label is centered vertically on the row. Inside, its left
     * edge goes to ratio across the free span. Outside, a ratio below 0.5 puts it left of the box,
     * otherwise right, each distance away.
     */
    Distance getLabelPosition(Bounds bounds, TableSegment item, ValueRatio parameter) {
        double x = 0, y = 0;
        double distance = getDistance();
        Rectangle2D box = item.getBoundingBox();
        y = box.getCenterY() - 0.5 * bounds.height;
        if (parameter.inside && ClusterShape.flowGuard == 0) {
            double plwidth = box.getWidth() - bounds.width - 2 * distance;
            x = box.getX() + distance + plwidth * parameter.ratio;
        } else {
            if (parameter.ratio < 0.5 && ClusterShape.flowGuard == 0) {
                x = box.getX() - bounds.width - distance;
            } else {
                x = box.getMaxX() + distance;
            }
        }
        return new Distance(x, y);
    }

    /**
     * Labels of this model resolve against rows.
     */
    Collection getPorts(HierarchyModel layout) {
        return layout.getGroupNodes();
    }

    /**
     * Finds the row that the given label is placed on by this label model.
     *
     * @param placement the label.
     * @return the row, or <code>null</code> if the label uses another model.
     */
    public static GroupNode findLabel(CanvasLabel placement) {
        if (placement.getOutline() instanceof HorizontalLabelModel) {
            ClusterShape context = (ClusterShape) placement.getHost();
            HorizontalLabelModel m = (HorizontalLabelModel) placement.getOutline();
            ValueRatio param = asRatio(placement.getValue());
            return (GroupNode) resolveSegment(context, m, param);
        }
        return null;
    }

    /**
     * Returns the row of the given node that the specified placement refers to,
     * using a new instance of this model.
     *
     * @param context   the node containing the row.
     * @param placement the placement describing the label.
     * @return the row.
     */
    public static GroupNode createLabel(ClusterShape context, Object placement) {
        ValueRatio param = asRatio(placement);
        return (GroupNode) resolveSegment(context,
                new HorizontalLabelModel(), param);
    }

    /**
     * Returns all labels of the row's node that use this label model and
     * are placed on the specified row.
     *
     * @param context the row.
     * @return the labels placed on the row.
     * @see #findLabel(app.overlay.CanvasLabel)
     */
    public static Collection findLabels(GroupNode context) {
        ClusterShape n = ClusterShape.findGroupOwner(context);
        ArrayList labels = new ArrayList(n.getLabelCount());
        // Matched by identity against the lock object stored as owner in each placement.
        Object column = ((RowSegment) context).lock;
        for (int i = 0, icount = n.getLabelCount(); i < icount; i++) {
            CanvasLabel l = n.getLabel(i);
            if (l.getOutline() instanceof HorizontalLabelModel) {
                Object lcolumn = asRatio(l.getValue()).owner;
                if (column == lcolumn) {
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
     * Creates a placement that describes the relationship of a label to a row.
     *
     * @param layout The row that is made the container for the label.
     * @param onHead Whether the label is placed along the row rather than beside it.
     * @param offset Describes the position of the label for the horizontal axis.
     * @return The new placement instance.
     */
    public static Object createPlacement(GroupNode layout, boolean onHead, double offset) {
        // The placement refers to the row through its lock object, which findLabels compares by
        // identity.
        return new ValueRatio(((TableSegment) layout).lock, onHead, offset);
    }

    /**
     * Returns the offset value. The offset value describes the position of
     * the label for the horizontal axis.
     */
    public static double getOffset(Object placement) {
        return asRatio(placement).ratio;
    }

}
