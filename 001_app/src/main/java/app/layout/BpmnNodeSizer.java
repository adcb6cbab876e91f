package app.layout;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.graph.group.GraphContext;
import app.graph.group.GroupCell;
import app.graph.group.LabelLayoutManager;
import app.overlay.ConnectionEnd;
import app.overlay.MinimumSizeProvider;

/**
 * Computes insets for table nodes and keeps a node's size at least its
 * required size.
 */
final class BpmnNodeSizer extends LabelLayoutManager {

    private static final DoubleInsets EMPTY_INSETS = new DoubleInsets(0, 0, 0, 0);

    /**
     * Returns the insets of the given item's table, or empty insets for other items.
     *
     * @param context the item whose insets are to be determined.
     * @return the insets for the given item.
     */
    public DoubleInsets getInsets(ConnectionEnd context) {
        // Only table nodes get insets: horizontal and vertical insets are summed into one Spacing.
        // The DoubleInsets argument order is top, left, bottom, right.
        if (context instanceof RouteMath) {
            RouteMath n = (RouteMath) context;
            Spacing result = new Spacing();
            RouteMath.addHorizontalInsets(n, result);
            RouteMath.addVerticalInsets(n, result);
            return new DoubleInsets(result.top, result.left, result.bottom, result.right);
        } else {
            return EMPTY_INSETS;
        }
    }

    /**
     * Updates the size of the specified item.
     *
     * @param context the item whose size is to be updated.
     */
    public void updateLabel(ConnectionEnd context) {
        // do not really update the label but ensure the node's size
        if (context instanceof GroupCell) {
            GroupCell l = (GroupCell) context;

            if (!l.isResizable()) { // don't touch nodes that cannot be resized
                return;
            }

            // Cleared before any early return, so the node is marked clean even when no resize
            // happens.
            l.setDirty(false);

            // Group or unconstrained nodes are only grown to their preferred size, raised to the
            // minimum. Width and height are never lowered here.
            if (l.isGroup() || isUnconstrained(l)) {
                if (!getAutoSize()) {
                    return;
                }
                Dimension2D preferredSize = getPreferredSize(l);
                double[] sizes = {preferredSize.getWidth(), preferredSize.getHeight()};
                clampToMinimum(context, sizes);
                double requestedWidth = l.getWidth();
                double requestedHeight = l.getHeight();
                boolean needsResize = false;
                if (requestedWidth < sizes[0]) {
                    requestedWidth = sizes[0];
                    needsResize = true;
                }
                if (requestedHeight < sizes[1]) {
                    requestedHeight = sizes[1];
                    needsResize = true;
                }
                if (!needsResize) {
                    return; // node is already properly sized
                }
                l.setFrame(l.getX(), l.getY(), requestedWidth, requestedHeight);
                if (RouteMath.mode == 0) {
                    return;
                }
            }

            // Other nodes take the computed bounds' position, with the size raised to the minimum
            // where smaller.
            Rectangle2D r = computeBounds(context);
            double[] sizes = {r.getWidth(), r.getHeight()};
            clampToMinimum(context, sizes);
            context.setFrame(r.getX(), r.getY(), sizes[0], sizes[1]);
        }
    }

    /**
     * Raises both entries of sizes in place to at least the provider's minimum, e.g. {40, 90} with
     * minimum 60×50 becomes {60, 90}. Without a provider, sizes is left as is.
     */
    private void clampToMinimum(ConnectionEnd context, double[] sizes) {
        MinimumSizeProvider sp = context.getMinimumSizeProvider();
        if (sp != null) {
            Bounds min = sp.getFirst();
            if (sizes[0] < min.width || sizes[1] < min.height) {
                sizes[0] = Math.max(sizes[0], min.width);
                sizes[1] = Math.max(sizes[1], min.height);
            }
        }
    }

    /**
     * A node counts as unconstrained when no graph is found for it or its node info reports no
     * constraint.
     */
    private boolean isUnconstrained(ConnectionEnd node) {
        GraphContext graph = getGraphOf(node);
        return graph == null || !graph.getNodeInfo(node.getNode()).isConstrained();
    }

    static DoubleInsets getEmptyInsets() {
        return EMPTY_INSETS;
    }

    private BpmnNodeSizer() {
    }
}
