/*
 * Computes the minimum size of a table shape and spreads a resize over its lanes. The minimum
 * width is the horizontal spacing plus the summed widths of the columns. A column with nested
 * columns counts its insets plus its children, and a leaf counts its own width; rows are handled
 * the same way for the height. applyResize hands a change in width, then a change in height, to
 * the columns and then the rows. Growth goes to one edge lane chain through shiftItems, and
 * shrinking is taken lane by lane through shrinkItems. The edge that moved further decides which
 * end is used.
 */
package app.layout;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.overlay.ConnectionEnd;
import app.overlay.ThemeState;

/**
 * Computes the minimum size of table nodes and distributes size changes
 * over their columns and rows.
 */
final class BpmnMinimumSizer implements ThemeState {

    /**
     * Returns the computed minimum size for the given item.
     *
     * @param context the item whose minimum size is to be determined.
     * @return the minimum size for the given item.
     */
    public Bounds getMinimumSize(ConnectionEnd context) {
        // Items that are not table shapes impose no minimum.
        if (context instanceof ClusterShape) {
            return computeMinimumSize((ClusterShape) context);
        } else {
            return new Bounds(0, 0);
        }
    }

    private static Bounds computeMinimumSize(ClusterShape n) {
        // A shape without a table has no lanes to measure, so its minimum is zero.
        if (n.table() == null) {
            return new Bounds(0, 0);
        } else {
            HierarchyModel layout = n.getHierarchy();
            return new Bounds(computeWidth(layout), computeHeight(layout));
        }
    }

    /**
     * Example: spacing left 5 and right 5 with leaf columns 40 and 60 gives 110.
     */
    private static double computeWidth(HierarchyModel layout) {
        Spacing spacing = new Spacing();
        ClusterShape.addHorizontalSpacing(layout, spacing);
        double result = spacing.left + spacing.right;
        for (NodeGeometryModel column : (List<NodeGeometryModel>) layout.getLines()) {
            result += computeLaneWidth(column);
            if (ClusterShape.flowGuard != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * A column's own width only counts when it is a leaf; otherwise its insets plus its children
     * decide. Example: insets 2 and 3 with leaf children 30 and 20 give 55. Null insets add
     * nothing.
     */
    private static double computeLaneWidth(NodeGeometryModel column) {
        List items = column.getLines();
        if (items.isEmpty()) {
            return column.getWidth();
        } else {
            double result = 0;
            DoubleInsets insets = column.getInsets();
            if (insets != null) {
                result += insets.left + insets.right;
            }
            for (NodeGeometryModel item : (List<NodeGeometryModel>) items) {
                result += computeLaneWidth(item);
                if (ClusterShape.flowGuard != 0) {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Mirrors computeWidth, using the vertical spacing and the row hierarchy.
     */
    private static double computeHeight(HierarchyModel layout) {
        Spacing spacing = new Spacing();
        ClusterShape.addVerticalSpacing(layout, spacing);
        double result = spacing.top + spacing.bottom;

        for (GroupNode row : (List<GroupNode>) layout.getItems()) {
            result += computeLaneHeight(row);
            if (ClusterShape.flowGuard != 0) {
                break;
            }
        }

        return result;
    }

    /**
     * Mirrors computeLaneWidth, using top and bottom insets and the row heights.
     */
    private static double computeLaneHeight(GroupNode row) {
        List items = row.getItems();
        if (items.isEmpty()) {
            return row.getHeight();
        } else {
            double result = 0;
            DoubleInsets insets = row.getInsets();
            if (insets != null) {
                result += insets.top + insets.bottom;
            }
            for (GroupNode item : (List<GroupNode>) items) {
                result += computeLaneHeight(item);
                if (ClusterShape.flowGuard != 0) {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Returns an unbounded size.
     */
    public Bounds getMaximumSize(ConnectionEnd context) {
        // Table shapes have no upper size limit.
        return new Bounds(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);
    }

    /**
     * Package entry point for resizing; only shapes with a table are changed.
     */
    static void applyResize(ClusterShape n, Rectangle2D requiredSize) {
        resizeNode(n, requiredSize);
    }

    /**
     * Distributes the difference between current and required bounds over columns, then rows.
     * Positive dw or dh means the node got larger. The edge that moved more decides the side: the
     * left or top edge sends changes to the first lanes, otherwise the last lanes are used.
     */
    private static void resizeNode(ClusterShape n, Rectangle2D requiredSize) {
        // Without a table there are no lanes to adjust, so the call does nothing.
        if (n.table() != null) {
            double oldWidth = n.getWidth();
            double oldHeight = n.getHeight();
            double oldx = n.getX();
            double oldy = n.getY();
            double oldxmax = oldx + oldWidth;
            double oldymax = oldy + oldHeight;
            double newWidth = requiredSize.getWidth();
            double newHeight = requiredSize.getHeight();
            double newx = requiredSize.getX();
            double newxmax = newx + newWidth;
            double newy = requiredSize.getY();
            double newymax = newy + newHeight;
            // Positive deltas mean growth. Example: old width 100 and new width 130 give dw = 30.
            double dw = newWidth - oldWidth;
            double dh = newHeight - oldHeight;

            HierarchyModel layout = n.getHierarchy();
            // The label lets the width steps leave early without skipping the height steps; the
            // height block uses return instead because nothing follows it.
            widthResize:
            if (dw != 0) {
                List columns = layout.getLines();
                // Example: x goes from 50 to 20, a move of 30, while xmax stays at 150. The left
                // side wins, so the first columns take the change.
                if (Math.abs(newx - oldx) > Math.abs(newxmax - oldxmax)) {
                    // x moved more then xmax
                    if (dw > 0) {
                        // If the lanes' minimum width exceeds even the new width, excess cannot be
                        // positive, because dw > 0 here. The columns are then left untouched.
                        double iw = computeWidth(layout);
                        if (iw > newWidth) {
                            double excess = oldWidth - iw;
                            if (!(excess > 0)) {
                                break widthResize;
                            }
                            shiftItems(excess, columns, true);
                            if (ClusterShape.flowGuard == 0) {
                                break widthResize;
                            }
                        }
                        // Grows the first column, and the first column at each nested level, by
                        // dw.
                        shiftItems(newWidth - oldWidth, columns, true);
                        if (ClusterShape.flowGuard == 0) {
                            break widthResize;
                        }
                    }
                    // shrinkItems subtracts its delta, which here is -dw; e.g. a shrink with dw =
                    // -30 passes 30.
                    shrinkItems(-dw, columns, true);
                    if (ClusterShape.flowGuard == 0) {
                        break widthResize;
                    }
                }

                // x moved less than xmax or both moved the same way
                if (dw > 0) {
                    double iw = computeWidth(layout);
                    if (iw > newWidth) {
                        double excess = oldWidth - iw;
                        if (!(excess > 0)) {
                            break widthResize;
                        }
                        shiftItems(excess, columns, false);
                        if (ClusterShape.flowGuard == 0) {
                            break widthResize;
                        }
                    }
                    // Grows the last column, and the last column at each nested level, by dw.
                    shiftItems(newWidth - oldWidth, columns, false);
                    if (ClusterShape.flowGuard == 0) {
                        break widthResize;
                    }
                }
                // Takes the shrink from the last columns first.
                shrinkItems(-dw, columns, false);
            }

            // Repeats the width steps for rows, using y and ymax to choose the side.
            if (dh != 0) {
                List rows = layout.getItems();
                if (Math.abs(newy - oldy) > Math.abs(newymax - oldymax)) {
                    // y moved more then ymax
                    if (dh > 0) {
                        double ih = computeHeight(layout);
                        if (ih > newHeight) {
                            double excess = oldHeight - ih;
                            if (!(excess > 0)) {
                                return;
                            }
                            shiftItems(excess, rows, true);
                            if (ClusterShape.flowGuard == 0) {
                                return;
                            }
                        }
                        shiftItems(newHeight - oldHeight, rows, true);
                        if (ClusterShape.flowGuard == 0) {
                            return;
                        }
                    }
                    shrinkItems(-dh, rows, true);
                    if (ClusterShape.flowGuard == 0) {
                        return;
                    }
                }

                // y moved less than ymax or both moved the same way
                if (dh > 0) {
                    double ih = computeHeight(layout);
                    if (ih > newHeight) {
                        double excess = oldHeight - ih;
                        if (!(excess > 0)) {
                            return;
                        }
                        shiftItems(excess, rows, false);
                        if (ClusterShape.flowGuard == 0) {
                            return;
                        }
                    }
                    shiftItems(newHeight - oldHeight, rows, false);
                    if (ClusterShape.flowGuard == 0) {
                        return;
                    }
                }
                // Takes the shrink from the last rows first.
                shrinkItems(-dh, rows, false);
            }
        }
    }

    /**
     * Adds delta to the first or last lane, then steps into that lane's first or last child, until
     * a leaf is reached. Example: delta 30, a first column of 100 and its first child of 40 become
     * 130 and 70. Lanes must not be empty, or the index lookup fails.
     */
    private static void shiftItems(double delta, List lanes, boolean left) {
        TableSegment item = (TableSegment) lanes.get(left ? 0 : lanes.size() - 1);
        while (item != null) {
            double size = item.getSize();
            item.setSize(size + delta);
            List children = item.children;
            if (children.isEmpty()) {
                item = null;
            } else {
                item = (TableSegment) children.get(left ? 0 : children.size() - 1);
                if (ClusterShape.flowGuard != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Visits lanes from the front or the back and asks each to give up what is still missing. Each
     * lane's actual share is subtracted from remaining, and the walk stops once the total reaches
     * delta. Example: delta 50, where the last lane gives 20 and the one before it gives 30, stops
     * after two lanes.
     */
    private static double shrinkItems(double delta, List lanes, boolean left) {
        double remaining = delta;
        double totalShrink = 0;

        if (left) {
            for (Iterator it = lanes.iterator(); it.hasNext();) {
                TableSegment item = (TableSegment) it.next();
                double itemShrink = shrinkItem(remaining, item, left);
                remaining -= itemShrink;
                totalShrink += itemShrink;
                if (totalShrink >= delta) {
                    break;
                }
            }
        } else {
            for (ListIterator it = lanes.listIterator(lanes.size());
                 it.hasPrevious();) {
                TableSegment item = (TableSegment) it.previous();
                double itemShrink = shrinkItem(remaining, item, left);
                remaining -= itemShrink;
                totalShrink += itemShrink;
                if (totalShrink >= delta) {
                    break;
                }
            }
        }

        // Caps the result at delta, so a caller never sees more shrink than it asked for.
        return Math.min(delta, totalShrink);
    }

    /**
     * A leaf shrinks by delta. A parent first shrinks its children and then itself by what they
     * gave, which keeps its size tied to theirs. The result is measured as the size before minus
     * the size after, so it reflects what setSize actually applied.
     */
    private static double shrinkItem(double delta, TableSegment item, boolean left) {
        List children = item.children;
        double itemShrink = children.isEmpty() ? delta : shrinkItems(delta, children, left);
        double size = item.getSize();
        item.setSize(size - itemShrink);
        return size - item.getSize();
    }

    /**
     * Instances can only be created from within this class.
     */
    private BpmnMinimumSizer() {
    }
}
