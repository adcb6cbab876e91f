/*
 * Keeps the bounds and drawing of a group node in one of two states: open, where it is sized
 * around its child nodes, or closed, where it uses a stored closed width and height. Open-group
 * bounds are built in layers: getGroupedNodesBounds unions the child realizers' bounds,
 * getInsetBounds widens that by the label insets plus room for the first label, and getNodeBounds
 * adds the node insets. recalculateLayout applies the result and then grows it to the minimum
 * sizes. A layoutDirty flag defers that work, and the overridden geometry getters, hit tests and
 * paint methods run a pending layout pass before delegating. Closing and opening swap the icon
 * shown by a separate node label, and writeState/readState store the settings in a versioned
 * stream format.
 */
package app.graph.group;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import app.overlay.CanvasLabel;
import app.overlay.ConnectionEnd;
import app.overlay.EditableValue;
import app.overlay.LayerRenderer;
import app.overlay.MinimumSizeProvider;
import app.overlay.NodeRealizer;
import app.overlay.ViewRenderHints;
import app.geom.Bounds;
import app.geom.DoubleInsets;
import app.graph.Node;
import app.graph.NodeIterator;
import io.graphml.FormatVersionException;

/**
 * Acts as its own MinimumSizeProvider: getFirst reports the smallest size the group may take and
 * getSecond the largest.
 */
public class GroupNodeRealizer extends NodeRealizer
        implements GroupNodeData, MinimumSizeProvider {
    /**
     * When set, recalculateLayout resizes an open group around its children. When cleared, the
     * node keeps whatever bounds it is given.
     */
    private boolean autoResize;
    /**
     * Size applied while the group is closed. setClosed raises it to the provider's minimum on
     * closing and refreshes it from the current size on opening.
     */
    private double closedWidth;
    private double closedHeight;
    private Icon closedIcon;
    private Icon openIcon;
    /**
     * Open groups take their size from their children; closed groups take it from closedWidth and
     * closedHeight.
     */
    private boolean closed;
    /**
     * Label insets are the padding between the union of the children and the group border;
     * getContentInsets adds room for the first label on top of them.
     */
    private double labelInsetTop;
    private double labelInsetBottom;
    private double labelInsetLeft;
    private double labelInsetRight;
    /**
     * Node insets are an extra margin outside the label insets. setAutoResize derives them so that
     * switching auto-resize on keeps the current bounds.
     */
    private double nodeInsetTop;
    private double nodeInsetBottom;
    private double nodeInsetLeft;
    private double nodeInsetRight;
    /**
     * Label that shows the open or closed icon, separate from the first label; getNodeLabel
     * creates it on first use.
     */
    private CanvasLabel nodeLabel;
    /**
     * Together with closed, turns on the child-graph preview drawn by paintIcon.
     */
    private boolean fixed;
    /**
     * Set when the layout must be recomputed; the overriding getters and hit tests check it and
     * call recalculateLayout before delegating.
     */
    private boolean layoutDirty;
    /**
     * When set, paintNode darkens the fill colour according to nesting depth.
     */
    private boolean tinted;
    /**
     * When set, the minimum size includes the first label's preferred size plus the icon label,
     * and layout runs even for closed or empty groups.
     */
    private boolean sizeToContent;
    /**
     * Shared defaults assigned by the static initializer; writeState compares the current icons
     * against them by reference.
     */
    public static final Icon defaultClosedIcon;
    public static final Icon defaultOpenIcon;
    
    /**
     * Starts open and auto-resizing, with 15-unit label insets, zero node insets and a 100 by 80
     * closed size. initDefaults then styles the first label and installs the default icons.
     */
    public GroupNodeRealizer() {
        closed = false;
        closedWidth = 100.0;
        closedHeight = 80.0;
        autoResize = true;
        labelInsetTop = 15.0;
        labelInsetBottom = 15.0;
        labelInsetLeft = 15.0;
        labelInsetRight = 15.0;
        nodeInsetTop = 0.0;
        nodeInsetBottom = 0.0;
        nodeInsetLeft = 0.0;
        nodeInsetRight = 0.0;
        fixed = false;
        tinted = true;
        this.initDefaults();
    }
    /**
     * Applies the same defaults. It then copies the group settings when the source carries group
     * data; otherwise it installs only the default icons.
     */
    public GroupNodeRealizer(final ConnectionEnd source) {
        super(source);
        closed = false;
        closedWidth = 100.0;
        closedHeight = 80.0;
        autoResize = true;
        labelInsetTop = 15.0;
        labelInsetBottom = 15.0;
        labelInsetLeft = 15.0;
        labelInsetRight = 15.0;
        nodeInsetTop = 0.0;
        nodeInsetBottom = 0.0;
        nodeInsetLeft = 0.0;
        nodeInsetRight = 0.0;
        fixed = false;
        tinted = true;
        if (source instanceof GroupNodeData) {
            this.copyFrom((GroupNodeData)source);
        }
        else {
            closedIcon = GroupNodeRealizer.defaultClosedIcon;
            openIcon = GroupNodeRealizer.defaultOpenIcon;
        }
    }
    
    /**
     * From another GroupNodeRealizer every setting is copied. From any other GroupNodeData only
     * the closed state and the two inset sets are taken: padding becomes the label insets and
     * insets become the node insets.
     */
    private void copyFrom(final GroupNodeData groupNodeData) {
        if (groupNodeData instanceof GroupNodeRealizer) {
            final GroupNodeRealizer groupNodeRealizer = (GroupNodeRealizer)groupNodeData;
            autoResize = groupNodeRealizer.autoResize;
            closedWidth = groupNodeRealizer.closedWidth;
            closedHeight = groupNodeRealizer.closedHeight;
            closedIcon = groupNodeRealizer.closedIcon;
            openIcon = groupNodeRealizer.openIcon;
            closed = groupNodeRealizer.closed;
            nodeLabel = groupNodeRealizer.nodeLabel;
            labelInsetTop = groupNodeRealizer.labelInsetTop;
            labelInsetBottom = groupNodeRealizer.labelInsetBottom;
            labelInsetLeft = groupNodeRealizer.labelInsetLeft;
            labelInsetRight = groupNodeRealizer.labelInsetRight;
            nodeInsetTop = groupNodeRealizer.nodeInsetTop;
            nodeInsetBottom = groupNodeRealizer.nodeInsetBottom;
            nodeInsetLeft = groupNodeRealizer.nodeInsetLeft;
            nodeInsetRight = groupNodeRealizer.nodeInsetRight;
            fixed = groupNodeRealizer.fixed;
            tinted = groupNodeRealizer.tinted;
            sizeToContent = groupNodeRealizer.sizeToContent;
        }
        else {
            closed = !groupNodeData.isGroup();
            final DoubleInsets labelInsets = groupNodeData.getPadding();
            labelInsetTop = labelInsets.top;
            labelInsetBottom = labelInsets.bottom;
            labelInsetLeft = labelInsets.left;
            labelInsetRight = labelInsets.right;
            final DoubleInsets nodeInsets = groupNodeData.getInsets();
            nodeInsetTop = nodeInsets.top;
            nodeInsetBottom = nodeInsets.bottom;
            nodeInsetLeft = nodeInsets.left;
            nodeInsetRight = nodeInsets.right;
        }
        // The copied node label is cloned and rebound to this realizer, so the two realizers do
        // not share one label object.
        if (nodeLabel != null) {
            (nodeLabel = (CanvasLabel)nodeLabel.clone()).updateModelType(this);
        }
    }
    
    /**
     * Gives the first label position code 102, font size 16, dark gray text on a white background,
     * and size 0.
     */
    private void initDefaults() {
        final CanvasLabel firstLabel = this.getFirstLabel();
        firstLabel.setPosition((byte)102);
        firstLabel.setFontSize(16);
        firstLabel.setTextColor(Color.darkGray);
        firstLabel.setBackgroundColor(Color.white);
        firstLabel.setTextAlignment((byte)2);
        firstLabel.setAnchor((byte)1);
        firstLabel.setSize(0.0);
        closedIcon = GroupNodeRealizer.defaultClosedIcon;
        openIcon = GroupNodeRealizer.defaultOpenIcon;
    }
    
    /**
     * When the argument is group data, the constructor has already copied from it. Otherwise this
     * realizer's own group settings are copied onto the new one.
     */
    public ConnectionEnd createCopy(final ConnectionEnd connectionEnd) {
        final GroupNodeRealizer groupNodeRealizer = new GroupNodeRealizer(connectionEnd);
        if (!(connectionEnd instanceof GroupNodeData)) {
            groupNodeRealizer.copyFrom(this);
        }
        return groupNodeRealizer;
    }
    
    /**
     * Content insets are the label insets plus room for the first label when that label is
     * visible; which side grows depends on its position code and model type. Example: label insets
     * of 15 on every side and a visible first label at code 102, model type 0 and height 20 give
     * top 35 and 15 on the other sides.
     */
    public DoubleInsets getContentInsets() {
        double top = 0.0;
        double bottom = 0.0;
        double left = 0.0;
        double right = 0.0;
        if (this.getLabelCount() > 0) {
            final CanvasLabel firstLabel = this.getFirstLabel();
            if (firstLabel.isVisible()) {
                switch (firstLabel.getPositionCode()) {
                    case 102:
                    case 117:
                    case 118: {
                        // Model types 2 and 3 add nothing to the top or bottom, and model types 1
                        // and 3 add nothing to the left or right.
                        if (firstLabel.getModelType() != 2 && firstLabel.getModelType() != 3) {
                            top = firstLabel.getLabelHeight();
                        }
                        break;
                    }
                    case 101:
                    case 119:
                    case 120: {
                        if (firstLabel.getModelType() != 2 && firstLabel.getModelType() != 3) {
                            bottom = firstLabel.getLabelHeight();
                        }
                        break;
                    }
                    case 115: {
                        if (firstLabel.getModelType() != 1 && firstLabel.getModelType() != 3) {
                            left = firstLabel.getLabelWidth();
                            break;
                        }
                        break;
                    }
                    case 116: {
                        if (firstLabel.getModelType() != 1 && firstLabel.getModelType() != 3) {
                            right = firstLabel.getLabelWidth();
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // DoubleInsets takes its values in top, left, bottom, right order, so the label-inset sums
        // must be passed in that order.
        return new DoubleInsets(labelInsetTop + top, labelInsetLeft + left, labelInsetBottom + bottom, labelInsetRight + right);
    }
    
    /**
     * Despite the general name, these overloads change the node insets, not the label insets,
     * matching getInsets.
     */
    public void setInsets(final Insets insets) {
        this.setInsets(new DoubleInsets(insets));
    }
    
    public void setInsets(final DoubleInsets doubleInsets) {
        this.setNodeInsets(doubleInsets);
    }
    
    /**
     * Auto-size counts as active only for an open group; a closed group keeps its closed size
     * whatever the flag says.
     */
    public boolean isAutoSizeActive() {
        return autoResize && !closed;
    }
    
    /**
     * Only a change from off to on does extra work: the node insets are recomputed so the next
     * layout reproduces the current bounds instead of jumping to fit the children.
     */
    public void setAutoResize(final boolean autoResize) {
        if (!this.autoResize && autoResize) {
            if (!closed && !this.isEmptyGroup()) {
                final Rectangle2D insetBounds = this.getInsetBounds();
                final double maxX = insetBounds.getX() + insetBounds.getWidth();
                final double maxY = insetBounds.getY() + insetBounds.getHeight();
                // Each side becomes zero when the node lies inside the inset bounds on that side.
                // Example: inset bounds (85, 15, 230, 150) give maxX 315 and maxY 165. A node at
                // (80, 10) sized 250 by 170 then gets right 15, top 5, bottom 15 and left 5, and
                // getNodeBounds yields (80, 10, 250, 170) again.
                nodeInsetRight = ((posX + width > maxX) ? (posX + width - maxX) : 0.0);
                nodeInsetTop = ((posY < insetBounds.getY()) ? (insetBounds.getY() - posY) : 0.0);
                nodeInsetBottom = ((posY + height > maxY) ? (posY + height - maxY) : 0.0);
                nodeInsetLeft = ((posX < insetBounds.getX()) ? (insetBounds.getX() - posX) : 0.0);
            }
            // The flag is set before the layout pass because recalculateLayout returns at once
            // while auto-resize is off.
            this.autoResize = autoResize;
            this.recalculateLayout();
            return;
        }
        // Turning auto-resize off, or setting the value it already has, only stores the flag; no
        // layout pass runs.
        this.autoResize = autoResize;
    }
    
    /**
     * Outer bounds cover the children plus the content insets and leave out the node insets.
     */
    @Override
    public Rectangle2D getOuterBounds() {
        return this.getInsetBounds();
    }
    
    /**
     * Public entry point that forces a layout pass; it does nothing while auto-resize is off.
     */
    public void refreshLayout() {
        this.recalculateLayout();
    }
    
    public void setLabelInsets(final Insets insets) {
        this.setLabelInsets(new DoubleInsets(insets));
    }
    
    /**
     * Setting insets recomputes the layout at once, unlike setSizeToContent, which only marks the
     * layout dirty.
     */
    public void setLabelInsets(final DoubleInsets doubleInsets) {
        labelInsetBottom = doubleInsets.bottom;
        labelInsetTop = doubleInsets.top;
        labelInsetLeft = doubleInsets.left;
        labelInsetRight = doubleInsets.right;
        this.recalculateLayout();
    }
    
    public DoubleInsets getLabelInsets() {
        return new DoubleInsets(labelInsetTop, labelInsetLeft, labelInsetBottom, labelInsetRight);
    }
    
    public void setNodeInsets(final Insets insets) {
        this.setNodeInsets(new DoubleInsets(insets));
    }
    
    public void setNodeInsets(final DoubleInsets doubleInsets) {
        nodeInsetTop = doubleInsets.top;
        nodeInsetBottom = doubleInsets.bottom;
        nodeInsetRight = doubleInsets.right;
        nodeInsetLeft = doubleInsets.left;
        this.recalculateLayout();
    }
    
    public DoubleInsets getNodeInsets() {
        return new DoubleInsets(nodeInsetTop, nodeInsetLeft, nodeInsetBottom, nodeInsetRight);
    }

    /** The group data: open (not closed), node insets as insets, label insets as padding. */
    public boolean isGroup() {
        return !closed;
    }

    /**
     * Goes through setClosed, so the icon and the size change together with the state.
     */
    public void setExpanded(final boolean expanded) {
        this.setClosed(!expanded);
    }

    public DoubleInsets getInsets() {
        return this.getNodeInsets();
    }

    public void setPadding(final DoubleInsets padding) {
        this.setLabelInsets(padding);
    }

    public DoubleInsets getPadding() {
        return this.getLabelInsets();
    }
    
    public Icon getClosedIcon() {
        return closedIcon;
    }
    
    /**
     * The node label shows the new icon only while the group is closed; otherwise the icon is
     * stored until setClosed switches to it.
     */
    public void setClosedIcon(final Icon closedIcon) {
        this.closedIcon = closedIcon;
        if (closed) {
            this.getNodeLabel().setValue(this.closedIcon);
        }
    }
    
    public Icon getOpenIcon() {
        return openIcon;
    }
    
    /**
     * Mirrors setClosedIcon: the label is updated only while the group is open.
     */
    public void setOpenIcon(final Icon openIcon) {
        this.openIcon = openIcon;
        if (!closed) {
            this.getNodeLabel().setValue(this.openIcon);
        }
    }
    
    public double getClosedWidth() {
        return closedWidth;
    }
    
    /**
     * Only stored here; the value takes effect the next time setClosed closes the group.
     */
    public void setClosedWidth(final double closedWidth) {
        this.closedWidth = closedWidth;
    }
    
    public double getClosedHeight() {
        return closedHeight;
    }
    
    public void setClosedHeight(final double closedHeight) {
        this.closedHeight = closedHeight;
    }
    
    /**
     * The icon is assigned on every call, even when the state does not change. The size changes
     * only on an actual transition.
     */
    public void setClosed(final boolean closed) {
        this.getNodeLabel().setValue(closed ? closedIcon : openIcon);
        if (this.closed != closed) {
            this.closed = closed;
            if (this.closed) {
                // Closing: the closed size is raised to the minimum reported by the size provider,
                // then applied at the current position through setBoundsRaw.
                final MinimumSizeProvider sizeProvider = this.getSizeProvider();
                if (sizeProvider != null) {
                    final double minWidth = sizeProvider.getFirst().getWidth();
                    final double minHeight = sizeProvider.getFirst().getHeight();
                    if (closedWidth < minWidth) {
                        closedWidth = minWidth;
                    }
                    if (closedHeight < minHeight) {
                        closedHeight = minHeight;
                    }
                }
                super.setBoundsRaw(posX, posY, closedWidth, closedHeight);
                return;
            }
            // Opening: the current size, which at this point is still the closed size, is kept as
            // the closed size before the layout grows the group around its children.
            closedWidth = width;
            closedHeight = height;
            this.markLayoutDirty();
            this.recalculateLayout();
        }
    }
    
    public boolean isClosed() {
        return closed;
    }
    
    public void setFixed(final boolean fixed) {
        this.fixed = fixed;
    }
    
    public boolean isFixed() {
        return fixed;
    }
    
    public boolean isAutoResize() {
        return autoResize;
    }
    
    /**
     * Sloppy painting draws the label only when the rendering hint explicitly turns labels on.
     */
    @Override
    public void paintSloppy(final Graphics2D graphics2D) {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        super.paintSloppy(graphics2D);
        this.paintLabel(graphics2D, true);
    }
    
    /**
     * Without a graph, only the body is painted. With a graph, the body is tinted by nesting
     * depth, a closed and fixed group also draws its child preview, and the label is drawn last.
     */
    @Override
    protected void paintNode(final Graphics2D graphics2D) {
        if (this.isLayoutDirty()) {
            this.recalculateLayout();
        }
        final GraphContext graph = this.getGraph();
        if (graph != null) {
            final Color fillColor = this.getFillColor();
            if (fillColor != null && tinted) {
                Color tintedColor = fillColor;
                final int depth = graph.getDepth(this.getNode());
                if (depth > 0) {
                    // Each level of depth subtracts 20 from every colour channel, floored at 0,
                    // and keeps alpha. Example: a fill of (200, 150, 30) at depth 2 becomes (160,
                    // 110, 0).
                    tintedColor = new Color(Math.max(fillColor.getRed() - 20 * depth, 0), Math.max(fillColor.getGreen() - 20 * depth, 0), Math.max(fillColor.getBlue() - 20 * depth, 0), fillColor.getAlpha());
                }
                // The tinted colour is swapped in only for the duration of paintBody and then
                // restored, so the stored fill colour is never the tinted one.
                this.setFillColor(tintedColor);
                this.paintBody(graphics2D);
                this.setFillColor(fillColor);
            }
            else {
                this.paintBody(graphics2D);
            }
            if (this.isClosed() && this.isFixed()) {
                this.paintIcon(graphics2D);
            }
            this.paintLabel(graphics2D, false);
        }
        else {
            this.paintBody(graphics2D);
        }
    }
    
    protected void paintLabel(final Graphics2D graphics2D, final boolean sloppy) {
        if (shouldPaintLabel(graphics2D, sloppy)) {
            this.getNodeLabel().paint(graphics2D);
        }
    }
    
    /**
     * In sloppy mode the label is drawn only when the hint is LABEL_ON; otherwise it is drawn
     * unless the hint is LABEL_OFF. A missing hint therefore means no label in sloppy mode and a
     * label in normal mode.
     */
    private static boolean shouldPaintLabel(final Graphics2D graphics2D, final boolean sloppy) {
        final Object renderingHint = graphics2D.getRenderingHint(ViewRenderHints.LABEL_KEY);
        if (sloppy) {
            return ViewRenderHints.LABEL_ON.equals(renderingHint);
        }
        return !ViewRenderHints.LABEL_OFF.equals(renderingHint);
    }
    
    /**
     * paintNode calls this hook instead of super.paintNode, so a subclass can replace just the
     * body drawing.
     */
    protected void paintBody(final Graphics2D graphics2D) {
        super.paintNode(graphics2D);
    }
    
    public void setTinted(final boolean tinted) {
        this.tinted = tinted;
    }
    
    public boolean isTinted() {
        return tinted;
    }
    
    /**
     * The label is bound to this realizer through updateModelType, so a null argument throws
     * NullPointerException.
     */
    public void setNodeLabel(final CanvasLabel nodeLabel) {
        this.nodeLabel = nodeLabel;
        nodeLabel.updateModelType(this);
    }
    
    /**
     * Created on first access with position code 117 and size 1.0, so callers receive a label
     * rather than null.
     */
    public CanvasLabel getNodeLabel() {
        if (nodeLabel == null) {
            (nodeLabel = new CanvasLabel()).setPosition((byte)117);
            nodeLabel.setSize(1.0);
            nodeLabel.updateModelType(this);
        }
        return nodeLabel;
    }
    
    @Override
    public Rectangle2D.Double getRenderBounds() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getRenderBounds();
    }
    
    /**
     * A group counts as empty when there is no node, no graph context or no child node. Empty and
     * closed groups keep their own bounds during layout.
     */
    private boolean isEmptyGroup() {
        final Node node = this.getNode();
        if (node == null) {
            return true;
        }
        final GraphContext graph = this.getGraph();
        return graph == null || !graph.nodeIterator(node).hasNext();
    }
    
    /**
     * Bounds are applied twice: first the raw node bounds, then the same rectangle grown to the
     * provider's minimum and, with sizeToContent, to the label's preferred size. Both passes set
     * the size before the location.
     */
    protected void recalculateLayout() {
        // Without auto-resize the dirty flag is left as it is, so a pending request stays set for
        // the later getters.
        if (!autoResize) {
            return;
        }
        // With sizeToContent a closed or empty group still runs; getNodeBounds then returns its
        // current bounds as the start for the minimum checks.
        if (!sizeToContent && (closed || this.isEmptyGroup())) {
            return;
        }
        final Rectangle2D nodeBounds = this.getNodeBounds();
        this.setSize(nodeBounds.getWidth(), nodeBounds.getHeight());
        this.setLocation(nodeBounds.getX(), nodeBounds.getY());
        layoutDirty = false;
        final MinimumSizeProvider sizeProvider = this.getSizeProvider();
        if (sizeProvider != null) {
            nodeBounds.setFrame(nodeBounds.getX(), nodeBounds.getY(), Math.max(nodeBounds.getWidth(), sizeProvider.getFirst().getWidth()), Math.max(nodeBounds.getHeight(), sizeProvider.getFirst().getHeight()));
        }
        if (sizeToContent) {
            final Dimension2D labelPreferredSize = this.getLabelPreferredSize();
            nodeBounds.setFrame(nodeBounds.getX(), nodeBounds.getY(), Math.max(nodeBounds.getWidth(), labelPreferredSize.getWidth()), Math.max(nodeBounds.getHeight(), labelPreferredSize.getHeight()));
        }
        this.setSize(nodeBounds.getWidth(), nodeBounds.getHeight());
        this.setLocation(nodeBounds.getX(), nodeBounds.getY());
        layoutDirty = false;
    }
    
    /**
     * Example: a children union of (100, 50, 200, 100) with content insets of 35 on top and 15
     * elsewhere gives (85, 15, 230, 150). A closed or empty group gets a rectangle at its
     * position, sized only by the content insets.
     */
    protected Rectangle2D getInsetBounds() {
        final DoubleInsets contentInsets = this.getContentInsets();
        if (!closed && !this.isEmptyGroup()) {
            final Rectangle2D groupedNodesBounds = this.getGroupedNodesBounds();
            groupedNodesBounds.setFrame(groupedNodesBounds.getX() - contentInsets.left, groupedNodesBounds.getY() - contentInsets.top, groupedNodesBounds.getWidth() + contentInsets.left + contentInsets.right, groupedNodesBounds.getHeight() + contentInsets.top + contentInsets.bottom);
            return groupedNodesBounds;
        }
        return new Rectangle2D.Double(posX, posY, contentInsets.left + contentInsets.right, contentInsets.top + contentInsets.bottom);
    }
    
    /**
     * Open, non-empty groups add the node insets around the inset bounds; all other groups return
     * their current bounds unchanged.
     */
    protected Rectangle2D getNodeBounds() {
        if (!closed && !this.isEmptyGroup()) {
            final Rectangle2D insetBounds = this.getInsetBounds();
            insetBounds.setFrame(insetBounds.getX() - nodeInsetLeft, insetBounds.getY() - nodeInsetTop, insetBounds.getWidth() + nodeInsetLeft + nodeInsetRight, insetBounds.getHeight() + nodeInsetTop + nodeInsetBottom);
            return insetBounds;
        }
        return new Rectangle2D.Double(posX, posY, width, height);
    }
    
    /**
     * Starts from a rectangle whose x, y, width and height are all -1 and lets each child
     * realizer's unionBounds merge into it. With no graph, no children, or a node that is not a
     * group node, that rectangle is returned as is.
     */
    protected Rectangle2D getGroupedNodesBounds() {
        final Rectangle2D.Double bounds = new Rectangle2D.Double(-1.0, -1.0, -1.0, -1.0);
        final GraphContext graph = this.getGraph();
        if (graph != null) {
            final Node node = this.getNode();
            // Child realizers are looked up in the graph that owns this node.
            final EditableValue graphLayer = (EditableValue)node.getGraph();
            if (graph.isGroupNode(node)) {
                final NodeIterator nodeIterator = graph.nodeIterator(node);
                while (nodeIterator.hasNext()) {
                    // The current child is read with getFirst before next advances the iterator.
                    graphLayer.getRealizer(nodeIterator.getFirst()).unionBounds(bounds);
                    nodeIterator.next();
                }
            }
        }
        return bounds;
    }
    
    /**
     * Returns null when the realizer has no node; each caller in this class checks for that.
     */
    protected GraphContext getGraph() {
        final Node node = this.getNode();
        if (node == null) {
            return null;
        }
        return GraphContext.of(node.getGraph());
    }
    
    protected boolean isLayoutDirty() {
        return layoutDirty;
    }
    
    protected void markLayoutDirty() {
        layoutDirty = true;
    }
    
    /**
     * Draws a scaled preview of the child graph, centred in the area inside the label insets. That
     * area shrinks by the first label's width or height when the label is visible and has
     * placement kind 1.
     */
    protected void paintIcon(final Graphics2D graphics2D) {
        final GraphContext graph = this.getGraph();
        if (graph == null) {
            return;
        }
        final Node node = this.getNode();
        if (node != null) {
            if (!graph.hasChildGraph(node)) {
                return;
            }
            final EditableValue graphLayer = (EditableValue)graph.getChildGraph(node);
            double innerHeight = this.getHeight() - labelInsetTop - labelInsetBottom;
            double innerWidth = this.getWidth() - labelInsetLeft - labelInsetRight;
            double centerX = this.getX() + labelInsetLeft + 0.5 * innerWidth;
            double centerY = this.getY() + labelInsetTop + 0.5 * innerHeight;
            if (this.getLabelCount() > 0) {
                final CanvasLabel firstLabel = this.getFirstLabel();
                if (firstLabel.isVisible()) {
                    // Only placement kind 1 changes the area; other kinds keep the plain
                    // label-inset rectangle.
                    switch (firstLabel.getPlacementKind()) {
                        case 1: {
                            switch (firstLabel.getPositionCode()) {
                                case 102:
                                case 117:
                                case 118: {
                                    // The label's size is removed from the area, and the centre
                                    // moves half of it away from the side the position code
                                    // selects.
                                    innerHeight -= firstLabel.getLabelHeight();
                                    centerY += firstLabel.getLabelHeight() / 2.0;
                                    break;
                                }
                                case 101:
                                case 119:
                                case 120: {
                                    innerHeight -= firstLabel.getLabelHeight();
                                    centerY -= firstLabel.getLabelHeight() / 2.0;
                                    break;
                                }
                                case 115: {
                                    innerWidth -= firstLabel.getLabelWidth();
                                    centerX += firstLabel.getLabelWidth() / 2.0;
                                    break;
                                }
                                case 116: {
                                    innerWidth -= firstLabel.getLabelWidth();
                                    centerX -= firstLabel.getLabelWidth() / 2.0;
                                    break;
                                }
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
            // No preview is drawn when either dimension of the area is 5 units or less.
            if (innerWidth <= 5.0 || innerHeight <= 5.0) {
                return;
            }
            double effectiveScale = 1.0;
            double scaleX = 1.0;
            double scaleY = 1.0;
            final AffineTransform transform = graphics2D.getTransform();
            graphics2D.translate(centerX, centerY);
            final Rectangle rectangle = graphLayer.getBounds();
            // The child graph is fitted with one uniform scale. Example: an inner area of 100 by
            // 60 and child bounds of 400 by 200 give scale min(0.25, 0.3) = 0.25, drawn around the
            // centre of the area.
            final double scale = Math.min(innerWidth / rectangle.getWidth(), innerHeight / rectangle.getHeight());
            graphics2D.scale(scale, scale);
            graphics2D.translate(-rectangle.getCenterX(), -rectangle.getCenterY());
            // The effective scale includes the view's own horizontal scale, so zooming out lowers
            // it.
            effectiveScale = scale * transform.getScaleX();
            final Double scaleThreshold = (Double)graphics2D.getRenderingHint(ViewRenderHints.SCALE_HINT);
            final LayerRenderer renderer = new LayerRenderer();
            // With no threshold hint, or with an effective scale above the threshold, paint is
            // used. Between a quarter of the threshold and the threshold, paintAll is used, and
            // below that nothing is drawn. Example: with threshold 0.5, a scale of 0.6 uses paint,
            // 0.2 uses paintAll and 0.1 draws nothing; the saved transform is restored on every
            // path.
            if (scaleThreshold == null || effectiveScale > scaleThreshold) {
                renderer.paint(graphics2D, graphLayer);
                graphics2D.setTransform(transform);
                return;
            }
            if (scaleThreshold == null || 4.0 * effectiveScale > scaleThreshold) {
                renderer.paintAll(graphics2D, graphLayer);
            }
            graphics2D.setTransform(transform);
        }
    }
    
    /**
     * This and the other geometry and hit-test overrides run a pending layout pass first, so
     * callers do not see bounds computed before the children moved.
     */
    @Override
    public double getY() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getY();
    }
    
    @Override
    public double getMaxX() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getMaxX();
    }
    
    @Override
    public boolean containsPoint(final double x, final double y) {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.containsPoint(x, y);
    }
    
    @Override
    public double getHeight() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getHeight();
    }
    
    @Override
    public double getX() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getX();
    }
    
    @Override
    public boolean intersectsWithPoint(final double x1, final double y1, final double x2, final double y2, final Point2D point2D) {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.intersectsWithPoint(x1, y1, x2, y2, point2D);
    }
    
    @Override
    public double getWidth() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getWidth();
    }
    
    @Override
    public double getMaxY() {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.getMaxY();
    }
    
    /**
     * The minimum size is the sum of the content insets on each axis. With sizeToContent it is
     * raised to the label's preferred size; without it, a closed group may shrink to 1 by 1.
     * Example: content insets of 35, 15, 15 and 15 give a minimum 30 wide and 50 high.
     */
    public Bounds getFirst() {
        final DoubleInsets contentInsets = this.getContentInsets();
        final double minWidth = contentInsets.left + contentInsets.right;
        final double minHeight = contentInsets.top + contentInsets.bottom;
        if (this.isSizeToContent()) {
            final Dimension2D labelPreferredSize = this.getLabelPreferredSize();
            return new Bounds(Math.max(minWidth, labelPreferredSize.getWidth()), Math.max(minHeight, labelPreferredSize.getHeight()));
        }
        if (closed) {
            return new Bounds(1.0, 1.0);
        }
        return new Bounds(minWidth, minHeight);
    }
    
    /**
     * Both dimensions are 2147483647, the largest int value, so the maximum size never constrains
     * the group in practice.
     */
    public Bounds getSecond() {
        return new Bounds(2.147483647E9, 2.147483647E9);
    }
    
    /**
     * Width is the first label's preferred width plus the icon label's width, and height is the
     * larger of the two heights. Example: a first label of 80 by 20 and a 16 by 16 icon give 96 by
     * 20. With no labels the result is 0 by 0.
     */
    protected Dimension2D getLabelPreferredSize() {
        final Dimension dimension = new Dimension();
        if (this.getLabelCount() > 0) {
            final CanvasLabel firstLabel = this.getFirstLabel();
            final byte modelType = firstLabel.getModelType();
            double labelWidth;
            double labelHeight;
            // Model types 4 and 0 are measured as they stand; every other model type is measured
            // temporarily under type 0.
            if (modelType == 4) {
                labelWidth = firstLabel.getPreferredWidth();
                labelHeight = firstLabel.getPreferredHeight();
            }
            else if (modelType != 0) {
                // measure with model type 0, then restore the original model and size
                final double preferredWidth = firstLabel.getPreferredWidth();
                final double preferredHeight = firstLabel.getPreferredHeight();
                firstLabel.setModelType((byte)0);
                firstLabel.refreshModel();
                labelWidth = firstLabel.getPreferredWidth();
                labelHeight = firstLabel.getPreferredHeight();
                firstLabel.setModelType(modelType);
                firstLabel.setDimensions(preferredWidth, preferredHeight);
            }
            else {
                labelWidth = firstLabel.getPreferredWidth();
                labelHeight = firstLabel.getPreferredHeight();
            }
            double iconWidth = 0.0;
            double iconHeight = 0.0;
            // getNodeLabel creates the icon label on demand, so the icon size comes from a real
            // label.
            final CanvasLabel nodeLabel = this.getNodeLabel();
            if (nodeLabel != null) {
                iconWidth = nodeLabel.getLabelWidth();
                iconHeight = nodeLabel.getLabelHeight();
            }
            dimension.setSize(labelWidth + iconWidth, Math.max(labelHeight, iconHeight));
        }
        return dimension;
    }
    
    /**
     * This only matters with sizeToContent, where the first label and the icon label feed the
     * minimum size. The layout is marked dirty rather than recomputed at once.
     */
    @Override
    protected void onLabelChanged(final CanvasLabel canvasLabel) {
        if (sizeToContent && ((this.getLabelCount() > 0 && canvasLabel == this.getFirstLabel()) || canvasLabel == this.getNodeLabel())) {
            this.markLayoutDirty();
        }
    }
    
    /**
     * An open group forces a layout pass before the new values reach the superclass; a closed
     * group recomputes only if it is already dirty.
     */
    @Override
    public boolean setBoundsValues(final double x, final double y, final double width, final double height) {
        if (!this.isClosed()) {
            layoutDirty = true;
        }
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.setBoundsValues(x, y, width, height);
    }
    
    /**
     * Uses the same forced pass for open groups, so a parent group that unions this child sees
     * bounds that already fit the child's own children.
     */
    public void unionBounds(final Rectangle2D rectangle2D) {
        if (!this.isClosed()) {
            layoutDirty = true;
        }
        if (layoutDirty) {
            this.recalculateLayout();
        }
        super.unionBounds(rectangle2D);
    }
    
    @Override
    public boolean intersectsSegment(final double x1, final double y1, final double x2, final double y2, final Point2D point2D) {
        if (layoutDirty) {
            this.recalculateLayout();
        }
        return super.intersectsSegment(x1, y1, x2, y2, point2D);
    }
    
    /**
     * Writes format version 4 first, then the superclass state, then the group fields in the order
     * readState expects.
     */
    public void writeState(final ObjectOutputStream objectOutputStream) throws IOException {
        objectOutputStream.writeByte(4);
        super.writeState(objectOutputStream);
        // A closed group writes its current size as the closed size; an open group writes the
        // stored closed size.
        if (this.isClosed()) {
            objectOutputStream.writeDouble(width);
            objectOutputStream.writeDouble(height);
        }
        else {
            objectOutputStream.writeDouble(closedWidth);
            objectOutputStream.writeDouble(closedHeight);
        }
        // A default icon, matched by reference, is written as a single true flag. Any other icon
        // is written as false followed by the icon object.
        if (openIcon == GroupNodeRealizer.defaultOpenIcon) {
            objectOutputStream.writeBoolean(true);
        }
        else {
            objectOutputStream.writeBoolean(false);
            objectOutputStream.writeObject(openIcon);
        }
        if (closedIcon == GroupNodeRealizer.defaultClosedIcon) {
            objectOutputStream.writeBoolean(true);
        }
        else {
            objectOutputStream.writeBoolean(false);
            objectOutputStream.writeObject(closedIcon);
        }
        objectOutputStream.writeBoolean(closed);
        objectOutputStream.writeBoolean(fixed);
        objectOutputStream.writeDouble(labelInsetTop);
        objectOutputStream.writeDouble(labelInsetBottom);
        objectOutputStream.writeDouble(labelInsetLeft);
        objectOutputStream.writeDouble(labelInsetRight);
        objectOutputStream.writeDouble(nodeInsetTop);
        objectOutputStream.writeDouble(nodeInsetBottom);
        objectOutputStream.writeDouble(nodeInsetLeft);
        objectOutputStream.writeDouble(nodeInsetRight);
        objectOutputStream.writeBoolean(tinted);
        objectOutputStream.writeBoolean(sizeToContent);
    }
    
    /**
     * The leading byte selects the field layout. Versions 4, 3 and 2 apply the closed state
     * through setClosed, so the icon label and size update; versions 1 and 0 assign the field
     * directly.
     */
    public void readState(final ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        final byte version = objectInputStream.readByte();
        super.readState(objectInputStream);
        // older format versions carry fewer fields
        switch (version) {
            case 4: {
                closedWidth = objectInputStream.readDouble();
                closedHeight = objectInputStream.readDouble();
                // A true flag stands for the shared default icon, matching what writeState wrote.
                if (objectInputStream.readBoolean()) {
                    openIcon = GroupNodeRealizer.defaultOpenIcon;
                }
                else {
                    openIcon = (Icon)objectInputStream.readObject();
                }
                if (objectInputStream.readBoolean()) {
                    closedIcon = GroupNodeRealizer.defaultClosedIcon;
                }
                else {
                    closedIcon = (Icon)objectInputStream.readObject();
                }
                final boolean closedState = objectInputStream.readBoolean();
                fixed = objectInputStream.readBoolean();
                labelInsetTop = objectInputStream.readDouble();
                labelInsetBottom = objectInputStream.readDouble();
                labelInsetLeft = objectInputStream.readDouble();
                labelInsetRight = objectInputStream.readDouble();
                nodeInsetTop = objectInputStream.readDouble();
                nodeInsetBottom = objectInputStream.readDouble();
                nodeInsetLeft = objectInputStream.readDouble();
                nodeInsetRight = objectInputStream.readDouble();
                tinted = objectInputStream.readBoolean();
                sizeToContent = objectInputStream.readBoolean();
                // Applied last, so setClosed sees the restored closed size, icons and insets.
                this.setClosed(closedState);
                break;
            }
            // Version 3 stores both icons as objects with no default flags; otherwise its layout
            // matches version 4.
            case 3: {
                closedWidth = objectInputStream.readDouble();
                closedHeight = objectInputStream.readDouble();
                openIcon = (Icon)objectInputStream.readObject();
                closedIcon = (Icon)objectInputStream.readObject();
                final boolean closedState = objectInputStream.readBoolean();
                fixed = objectInputStream.readBoolean();
                labelInsetTop = objectInputStream.readDouble();
                labelInsetBottom = objectInputStream.readDouble();
                labelInsetLeft = objectInputStream.readDouble();
                labelInsetRight = objectInputStream.readDouble();
                nodeInsetTop = objectInputStream.readDouble();
                nodeInsetBottom = objectInputStream.readDouble();
                nodeInsetLeft = objectInputStream.readDouble();
                nodeInsetRight = objectInputStream.readDouble();
                tinted = objectInputStream.readBoolean();
                sizeToContent = objectInputStream.readBoolean();
                this.setClosed(closedState);
                break;
            }
            case 1: {
                closedWidth = objectInputStream.readDouble();
                closedHeight = objectInputStream.readDouble();
                openIcon = (Icon)objectInputStream.readObject();
                closedIcon = (Icon)objectInputStream.readObject();
                closed = objectInputStream.readBoolean();
                fixed = objectInputStream.readBoolean();
                labelInsetTop = objectInputStream.readDouble();
                labelInsetBottom = objectInputStream.readDouble();
                labelInsetLeft = objectInputStream.readDouble();
                labelInsetRight = objectInputStream.readDouble();
                nodeInsetTop = objectInputStream.readDouble();
                nodeInsetBottom = objectInputStream.readDouble();
                nodeInsetLeft = objectInputStream.readDouble();
                nodeInsetRight = objectInputStream.readDouble();
                break;
            }
            // Version 2 has no sizeToContent flag, so the current value is kept.
            case 2: {
                closedWidth = objectInputStream.readDouble();
                closedHeight = objectInputStream.readDouble();
                openIcon = (Icon)objectInputStream.readObject();
                closedIcon = (Icon)objectInputStream.readObject();
                final boolean closedState = objectInputStream.readBoolean();
                fixed = objectInputStream.readBoolean();
                labelInsetTop = objectInputStream.readDouble();
                labelInsetBottom = objectInputStream.readDouble();
                labelInsetLeft = objectInputStream.readDouble();
                labelInsetRight = objectInputStream.readDouble();
                nodeInsetTop = objectInputStream.readDouble();
                nodeInsetBottom = objectInputStream.readDouble();
                nodeInsetLeft = objectInputStream.readDouble();
                nodeInsetRight = objectInputStream.readDouble();
                tinted = objectInputStream.readBoolean();
                this.setClosed(closedState);
                break;
            }
            // Version 0 stops after the closed and fixed flags; the insets, tinted and
            // sizeToContent keep their current values.
            case 0: {
                closedWidth = objectInputStream.readDouble();
                closedHeight = objectInputStream.readDouble();
                openIcon = (Icon)objectInputStream.readObject();
                closedIcon = (Icon)objectInputStream.readObject();
                closed = objectInputStream.readBoolean();
                fixed = objectInputStream.readBoolean();
                break;
            }
            default: {
                // Any other version fails with an exception that carries the expected version 4
                // and the version read.
                throw new FormatVersionException((byte)4, version);
            }
        }
    }
    
    /**
     * The icon label is invalidated after every resize; this step is skipped while that label has
     * not been created.
     */
    @Override
    public void setSize(final double width, final double height) {
        super.setSize(width, height);
        if (nodeLabel != null) {
            nodeLabel.invalidate();
        }
    }
    
    public boolean isSizeToContent() {
        return sizeToContent;
    }
    
    /**
     * Only marks the layout dirty; the next geometry query or paint recomputes it.
     */
    public void setSizeToContent(final boolean sizeToContent) {
        this.sizeToContent = sizeToContent;
        this.markLayoutDirty();
    }
    
    /**
     * Caches the class used to resolve the icon resources.
     */
    static Class resourceLoaderClass;
    
    static {
        // icon resources are resolved relative to the interface w
        Class resourceClass;
        // Both GIFs are looked up relative to the loaded class. If either lookup throws, any icon
        // not yet assigned stays null and gets the PlusIcon or MinusIcon fallback.
        if (resourceLoaderClass == null) {
            resourceClass = resourceLoaderClass = loadClass("z.F.z.w");
        }
        else {
            resourceClass = resourceLoaderClass;
        }
        Icon closedGroupIcon = null;
        Icon openGroupIcon = null;
        try {
            closedGroupIcon = new ImageIcon(resourceClass.getResource("resource/default_closed_group_icon.gif"));
            openGroupIcon = new ImageIcon(resourceClass.getResource("resource/default_open_group_icon.gif"));
        }
        catch (Exception ex) {}
        if (closedGroupIcon == null) {
            closedGroupIcon = new PlusIcon();
        }
        if (openGroupIcon == null) {
            openGroupIcon = new MinusIcon();
        }
        defaultClosedIcon = closedGroupIcon;
        defaultOpenIcon = openGroupIcon;
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, which propagates out of the static
     * initializer, so GroupNodeRealizer cannot be initialized.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
