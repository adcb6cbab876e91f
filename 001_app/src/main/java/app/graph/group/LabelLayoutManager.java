/*
 * Sizes and places group cells and their labels. updateLabel makes group cells and childless cells
 * at least a minimum size, and sets other cells with children to computeBounds, which pads the
 * layout state's box. Sizes draw on three things: the LayoutState attached to each end (its box
 * and insets), the cell's own insets plus room for a visible label chosen by position code, and,
 * when autoSize is on, the preferred size measured from the label and the painter's paint style.
 * computeBounds and getLabelBounds return a non-GroupCell end's own bounds, and getInsets gives it
 * zero insets.
 */
package app.graph.group;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;

import app.graph.Node;
import app.graph.NodeIterator;
import app.overlay.App;
import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.overlay.MinimumSizeProvider;
import app.overlay.SizedComponent;
import app.overlay.ThemeState;
import app.overlay.ToolState;
import app.geom.Bounds;
import app.geom.DoubleInsets;

public class LabelLayoutManager implements Settings, ToolState, ThemeState {
    /**
     * When true, label preferred sizes feed into minimum sizes and computed bounds. The
     * no-argument constructor sets it to false.
     */
    private boolean autoSize;
    /**
     * Registry lookup key, loaded through loadClass on first use and reused by getPreferredSize
     * and labelChanged.
     */
    static Class classCache;

    public LabelLayoutManager() {
        this(false);
    }

    public LabelLayoutManager(boolean autoSize) {
        this.autoSize = autoSize;
    }

    public boolean isAutoSize() {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize = autoSize;
    }

    /**
     * A label counts as free when no GraphContext is found for its node or the node has no
     * children. Free labels take the same branch as group cells in updateLabel and getLabelBounds.
     */
    private boolean isFreeLabel(ConnectionEnd end) {
        GraphContext layout = getLayoutContext(end);
        return layout == null || !layout.childrenOf(end.getNode()).hasCurrent();
    }

    /**
     * Resizes a GroupCell after a change: group and childless cells are enlarged to a minimum
     * size, while non-group cells with children are set to computeBounds. Ends that are not
     * GroupCell are ignored.
     */
    public void updateLabel(ConnectionEnd end) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;

        if (end instanceof GroupCell) {
            GroupCell cell = (GroupCell) end;
            // Non-resizable cells return before the dirty flag is cleared.
            if (!cell.isResizable()) {
                return;
            }

            cell.setDirty(false);
            if (cell.isGroup() || this.isFreeLabel(end)) {
                boolean grown = false;
                // The minimum comes from the end's MinimumSizeProvider if there is one. Otherwise
                // it is the label's preferred size when autoSize is on, or else 1 by 1.
                Bounds minSize = getSizeConstraint(end);
                if (minSize == null) {
                    if (isAutoSize()) {
                        Dimension2D preferred = getPreferredSize(cell);
                        minSize = new Bounds(preferred.getWidth(), preferred.getHeight());
                        if (assertionsDisabled) {
                            minSize = new Bounds(1.0D, 1.0D);
                        }
                    } else {
                        minSize = new Bounds(1.0D, 1.0D);
                    }
                }

                double width = cell.getWidth();
                double height = cell.getHeight();
                // Example: a 10 by 40 cell with a 30 by 20 minimum becomes 30 by 40. grown is set,
                // and setBounds keeps the cell's position.
                if (width < minSize.getWidth()) {
                    width = minSize.getWidth();
                    grown = true;
                }

                if (height < minSize.getHeight()) {
                    height = minSize.getHeight();
                    grown = true;
                }

                // Cells that are already large enough keep their bounds unchanged.
                if (!grown) {
                    return;
                }

                cell.setBounds(cell.getX(), cell.getY(), width, height);
                if (!assertionsDisabled) {
                    return;
                }
            }

            // Non-group cells with children take the padded layout box from computeBounds.
            Rectangle2D bounds = this.computeBounds(end);
            end.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        }

    }

    /**
     * For a GroupCell, grows the layout box outward by the cell's padding; with autoSize, each
     * dimension is at least the preferred size. Example: box (100, 50, 200, 80), padding 10 on
     * every side and a preferred size of 250 by 60 give (90, 40, 250, 100).
     */
    protected Rectangle2D computeBounds(ConnectionEnd end) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        double x = end.getX();
        double y = end.getY();
        double width = end.getWidth();
        double height = end.getHeight();
        java.awt.geom.Rectangle2D.Double plainBounds = new java.awt.geom.Rectangle2D.Double(x, y, width, height);
        Dimension2D preferredSize;
        if (end instanceof GroupCell) {
            GroupCell cell = (GroupCell) end;
            DoubleInsets padding = cell.getPadding();
            // Without a layout state, this is a 0, 0, -1, -1 box that getLayoutBox has also set on
            // the end.
            Rectangle2D layoutBox = getLayoutBox(end);
            double newX = layoutBox.getX() - padding.left;
            double newY = layoutBox.getY() - padding.top;
            double newWidth;
            double newHeight;
            if (isAutoSize()) {
                preferredSize = getPreferredSize(cell);
                newWidth = Math.max(
                    layoutBox.getWidth() + padding.left + padding.right,
                    preferredSize.getWidth());
                newHeight = Math.max(
                    layoutBox.getHeight() + padding.top + padding.bottom,
                    preferredSize.getHeight());
                if (assertionsDisabled) {
                    newWidth =
                        layoutBox.getWidth() + padding.left + padding.right;
                    newHeight =
                        layoutBox.getHeight() + padding.top + padding.bottom;
                }
            } else {
                newWidth = layoutBox.getWidth() + padding.left + padding.right;
                newHeight =
                    layoutBox.getHeight() + padding.top + padding.bottom;
            }

            // The rectangle from getLayoutBox is changed in place and that same object is
            // returned.
            layoutBox.setFrame(newX, newY, newWidth, newHeight);
            return layoutBox;
        } else {
            return plainBounds;
        }
    }

    /**
     * Measures end.getLabel() and, for a GroupCell, adds the paint style's insets; an end with no
     * labels yields 0 by 0. Dimension holds ints and its double setSize rounds up, so 60.2 by 14
     * becomes 61 by 14.
     */
    protected Dimension2D getPreferredSize(ConnectionEnd end) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        double labelWidth = 0.0D;
        double labelHeight = 0.0D;
        Dimension size = new Dimension();
        if (end.getLabelCount() > 0) {
            CanvasLabel label = end.getLabel();
            byte mode = label.getMode();
            double width;
            double height;
            measured: {
                // Modes 4 and 0 use the label's current size; every other mode is measured after a
                // fresh layout.
                if (mode == 4) {
                    width = label.getWidth();
                    height = label.getHeight();
                    if (!assertionsDisabled) {
                        break measured;
                    }
                }

                if (mode != 0) {
                    boolean wrapping = label.isWrapping();
                    boolean clipped = label.isClipped();
                    // These are saved so that the label's size, clipping and wrapping survive the
                    // remeasure.
                    double savedWidth = label.getWidth();
                    double savedHeight = label.getHeight();
                    // measure with alignment 0, then restore the label's previous state
                    label.setAlignment((byte) 0);
                    label.resetLayout();
                    width = label.getWidth();
                    height = label.getHeight();
                    label.setAlignment(mode);
                    label.setDimensions(savedWidth, savedHeight);
                    label.setClipped(clipped);
                    label.setWrapping(wrapping);
                    if (assertionsDisabled) {
                        width = label.getWidth();
                        height = label.getHeight();
                    }
                } else {
                    width = label.getWidth();
                    height = label.getHeight();
                }
            }

            App painter = null;
            if (end instanceof GroupCell) {
                String modelName = ((GroupCell) end).getLabelModelName();
                // The painter is found by the cell's label model name. A painter that is not a
                // GroupNodePainter, or a null paint style, adds nothing.
                painter = (App) SizedComponent.getRegistry().lookup(modelName,
                    classCache == null ? (classCache = loadClass("z.F.WK"))
                        : classCache);
                if (painter instanceof GroupNodePainter) {
                    CanvasLabel scrollX = ((GroupNodePainter) painter).getPaintStyle(end);
                    if (scrollX != null) {
                        labelWidth = scrollX.getHorizontalInset();
                        labelHeight = scrollX.getVerticalInset();
                    }
                }
            }

            // The horizontal inset adds to the width, while the vertical inset acts as a floor on
            // the height. Example: a 60 by 14 label with insets 20 and 18 gives 80 by 18.
            size.setSize(width + labelWidth,
                Math.max(height, labelHeight));
        }

        return size;
    }

    /**
     * Expands getLabelBounds by the layout state's insets, which are zero when the end has no
     * state; a null result is passed back unchanged. Example: (10, 10, 80, 40) with insets of 5 on
     * every side becomes (5, 5, 90, 50).
     */
    public Rectangle2D getBounds(ConnectionEnd end) {
        Rectangle2D labelBounds = this.getLabelBounds(end);
        DoubleInsets insets = this.getInsetsOf(end);
        if (labelBounds != null) {
            labelBounds.setFrame(labelBounds.getX() - insets.left, labelBounds
                .getY() - insets.top, labelBounds.getWidth() + insets.left + insets
                .right, labelBounds.getHeight() + insets.top + insets.bottom);
        }

        return labelBounds;
    }

    /**
     * Group and free cells report a box at their position, sized only by their layout insets.
     * Non-group cells with children report the union of their children's ends, or else their own
     * bounds minus their insets. Ends that are not GroupCell report their own bounds.
     */
    public Rectangle2D getLabelBounds(ConnectionEnd end) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        Rectangle2D bounds;
        if (end instanceof GroupCell) {
            GroupCell cell = (GroupCell) end;
            DoubleInsets insets = this.getInsetsOf(cell);
            if (!cell.isGroup() && !this.isFreeLabel(cell)) {
                // The negative width and height mark the starting rectangle as empty before any
                // child is added.
                bounds = new java.awt.geom.Rectangle2D.Double(-1.0D, -1.0D,
                    -1.0D, -1.0D);
                GraphContext context = this.getLayoutContext(end);
                if (context != null) {
                    Node node = cell.getNode();
                    EditableValue graph = (EditableValue) node.getGraph();
                    // This branch is taken only for group nodes with at least one child; getDegree
                    // counts the parent's incoming arcs.
                    if (context.isGroupNode(node) && context.childrenOf(node)
                        .getDegree() > 0) {
                        // The same rectangle object accumulates every child's end, and is then
                        // returned.
                        NodeIterator children = context.childrenOf(node);

                        while (children.hasCurrent()) {
                            applyBounds(graph, children.getFirst(), bounds);
                            children.next();
                            if (assertionsDisabled) {
                                break;
                            }
                        }

                        return bounds;
                    }
                }

                // Example: a cell at (0, 0, 100, 60) with insets of 10 on every side gives (10,
                // 10, 80, 40).
                DoubleInsets cellInsets = this.getInsetsOf(cell);
                return new java.awt.geom.Rectangle2D.Double(end.getX()
                    + cellInsets.left, end.getY() + cellInsets.top,
                    end.getWidth() - cellInsets.left - cellInsets.right,
                    end.getHeight() - cellInsets.top - cellInsets.bottom);
            } else {
                return new java.awt.geom.Rectangle2D.Double(end.getX(),
                    end.getY(), insets.left + insets.right, insets.top
                    + insets.bottom);
            }
        } else {
            bounds = new java.awt.geom.Rectangle2D.Double(end.getX(),
                end.getY(), end.getWidth(), end.getHeight());
            return bounds;
        }
    }

    /**
     * Unions the child's end and its labels into the given rectangle. Subclasses can override this
     * to measure children differently.
     */
    protected void applyBounds(EditableValue graph, Node node, Rectangle2D bounds) {
        ConnectionEnd childEnd = graph.getEndFor(node);
        childEnd.unionBounds(bounds);
    }

    /**
     * Adds room for a visible label to the cell's own insets. Position codes 101, 119 and 120 add
     * the vertical inset at the bottom, and 102, 117 and 118 add it at the top. Code 115 adds the
     * horizontal inset on the left, and 116 adds it on the right. Modes 2 and 3 drop the top or
     * bottom extra, modes 1 and 3 drop the left or right one, and any other code adds nothing.
     */
    public DoubleInsets getInsets(ConnectionEnd end) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        if (end instanceof GroupCell) {
            GroupCell cell = (GroupCell) end;
            double extraTop = 0.0D;
            double extraBottom = 0.0D;
            double extraLeft = 0.0D;
            double extraRight = 0.0D;
            // extra space reserved for a visible label, chosen by its position code
            labelInsets: {
                if (cell.getLabelCount() > 0) {
                    CanvasLabel label = cell.getLabel();
                    if (label.isVisible()) {
                        rightSide: {
                            leftSide: {
                                switch (label.getPositionCode()) {
                                case 101:
                                case 119:
                                case 120:
                                    break;
                                case 102:
                                case 117:
                                case 118:
                                    if (label.getMode() != 2 && label.getMode() != 3) {
                                        extraTop = label.getVerticalInset();
                                        if (assertionsDisabled) {
                                            break;
                                        }
                                    }
                                    break labelInsets;
                                case 115:
                                    break leftSide;
                                case 116:
                                    break rightSide;
                                default:
                                    break labelInsets;
                                }

                                if (label.getMode() == 2 || label.getMode() == 3) {
                                    break labelInsets;
                                }
                                extraBottom = label.getVerticalInset();
                                if (!assertionsDisabled) {
                                    break labelInsets;
                                }
                            }

                            if (label.getMode() == 1 || label.getMode() == 3) {
                                break labelInsets;
                            }
                            extraLeft = label.getHorizontalInset();
                            if (!assertionsDisabled) {
                                break labelInsets;
                            }
                        }

                        if (label.getMode() != 1 && label.getMode() != 3) {
                            extraRight = label.getHorizontalInset();
                        }
                    }
                }
            }

            DoubleInsets insets = cell.getInsets();
            // Arguments go in top, left, bottom, right order. Example: code 116 in mode 0, with a
            // horizontal inset of 12 and cell insets of 5 on every side, gives 17 on the right and
            // 5 elsewhere.
            return new DoubleInsets(extraTop + insets.top, extraLeft + insets.left, extraBottom + insets.bottom, extraRight + insets.right);
        } else {
            return new DoubleInsets(0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Computes exactly what getInsets computes, case for case.
     */
    public DoubleInsets getLabelInsets(ConnectionEnd end) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        if (end instanceof GroupCell) {
            GroupCell cell = (GroupCell) end;
            double extraTop = 0.0D;
            double extraBottom = 0.0D;
            double extraLeft = 0.0D;
            double extraRight = 0.0D;
            // extra space reserved for a visible label, chosen by its position code
            labelInsets: {
                if (cell.getLabelCount() > 0) {
                    CanvasLabel label = cell.getLabel();
                    if (label.isVisible()) {
                        rightSide: {
                            leftSide: {
                                switch (label.getPositionCode()) {
                                case 101:
                                case 119:
                                case 120:
                                    break;
                                case 102:
                                case 117:
                                case 118:
                                    if (label.getMode() != 2 && label.getMode() != 3) {
                                        extraTop = label.getVerticalInset();
                                        if (assertionsDisabled) {
                                            break;
                                        }
                                    }
                                    break labelInsets;
                                case 115:
                                    break leftSide;
                                case 116:
                                    break rightSide;
                                default:
                                    break labelInsets;
                                }

                                if (label.getMode() == 2 || label.getMode() == 3) {
                                    break labelInsets;
                                }
                                extraBottom = label.getVerticalInset();
                                if (!assertionsDisabled) {
                                    break labelInsets;
                                }
                            }

                            if (label.getMode() == 1 || label.getMode() == 3) {
                                break labelInsets;
                            }
                            extraLeft = label.getHorizontalInset();
                            if (!assertionsDisabled) {
                                break labelInsets;
                            }
                        }

                        if (label.getMode() != 1 && label.getMode() != 3) {
                            extraRight = label.getHorizontalInset();
                        }
                    }
                }
            }

            DoubleInsets insets = cell.getInsets();
            return new DoubleInsets(extraTop + insets.top, extraLeft + insets.left, extraBottom + insets.bottom, extraRight + insets.right);
        } else {
            return new DoubleInsets(0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Returns null for an end without a node, and otherwise the GraphContext of the node's graph,
     * which callers also check for null.
     */
    protected GraphContext getLayoutContext(ConnectionEnd end) {
        Node node = end.getNode();
        return node == null ? null : GraphContext.of(node.getGraph());
    }

    /**
     * Under autoSize, a GroupCell resets its bounds to a zero-size rectangle at the origin only
     * when the changed label is its own label or the painter's paint style. Ends of other types
     * reset whenever autoSize is on.
     */
    public void labelChanged(ConnectionEnd end, CanvasLabel label) {
        boolean assertionsDisabled = GraphContext.assertionsDisabled;
        if (this.isAutoSize()) {
            if (end instanceof GroupCell) {
                String modelName = ((GroupCell) end).getLabelModelName();
                App painter = (App) SizedComponent.getRegistry().lookup(
                    modelName,
                    classCache == null ? (classCache = loadClass("z.F.WK"))
                        : classCache);
                CanvasLabel paintLabel = null;
                if (painter instanceof GroupNodePainter) {
                    paintLabel = ((GroupNodePainter) painter).getPaintStyle(end);
                }

                if (label != end.getLabel()
                    && (paintLabel == null || label != paintLabel)) {
                    return;
                }

                end.setBounds(new Rectangle2D.Double());
                if (!assertionsDisabled) {
                    return;
                }
            }

            end.setBounds(new Rectangle2D.Double());
        }

    }

    /**
     * Starts from the sums of the layout-state insets. autoSize raises each dimension to the
     * preferred size; without it, a group cell reports 1 by 1. Example: left 10, right 5, top 10
     * and bottom 20 with a preferred size of 40 by 12 give 40 by 30.
     */
    public Bounds getMinimumSize(ConnectionEnd end) {
        DoubleInsets insets = this.getInsetsOf(end);
        double width = insets.left + insets.right;
        double height = insets.top + insets.bottom;
        if (this.isAutoSize()) {
            Dimension2D preferred = this.getPreferredSize(end);
            Bounds size = new Bounds(Math.max(width, preferred.getWidth()), Math.max(
                height, preferred.getHeight()));
            if (!GraphContext.assertionsDisabled) {
                return size;
            }
        }

        return end instanceof GroupCell && ((GroupCell) end).isGroup()
            ? new Bounds(1.0D, 1.0D)
            : new Bounds(width, height);
    }

    public Bounds getMaximumSize(ConnectionEnd end) {
        // Both dimensions equal Integer.MAX_VALUE as a double.
        return new Bounds(2.147483647E9D, 2.147483647E9D);
    }

    /**
     * Without a layout state, this also stores a 0, 0, -1, -1 rectangle on the end and returns
     * that same object.
     */
    private Rectangle2D getLayoutBox(ConnectionEnd end) {
        LayoutState state = end.getLayoutState();
        if (state == null) {
            java.awt.geom.Rectangle2D.Double empty = new java.awt.geom.Rectangle2D.Double(
                0.0D, 0.0D, -1.0D, -1.0D);
            end.setBounds(empty);
            return empty;
        } else {
            return state.getBounds();
        }
    }

    /**
     * These are the layout-state insets, not getInsets' cell insets plus label room; they are zero
     * when the end has no state.
     */
    private DoubleInsets getInsetsOf(ConnectionEnd end) {
        LayoutState state = end.getLayoutState();
        return state == null ? new DoubleInsets(0.0D, 0.0D, 0.0D, 0.0D)
            : state.getInsets();
    }

    /**
     * Returns null when the end has no MinimumSizeProvider, which makes updateLabel fall back to
     * the preferred size or to 1 by 1.
     */
    private Bounds getSizeConstraint(ConnectionEnd end) {
        MinimumSizeProvider provider = end.getMinimumSizeProvider();
        return provider == null ? null : provider.getFirst();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
