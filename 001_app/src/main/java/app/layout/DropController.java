/*
 * Drives a drag-and-drop gesture over a diagram: it shows a rectangular preview on the host and,
 * on drop, inserts a new group into a cluster's hierarchy. dragEnter installs the preview at the
 * pointer. dragOver and drop hit-test the pointer, map the hit node to a ClusterShape and call
 * findInsertionPoint, which sets targetItem and insertIndex. dragOver then reshapes the preview
 * from those fields, while drop inserts the group inside a model transaction. A non-null preview
 * delegate marks an active drag, so dragOver and drop do nothing until dragEnter has run;
 * clearDrag, called from dragExit and at the end of drop, hides the preview and resets the target
 * fields.
 */
package app.layout;

import java.awt.Point;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.util.List;

import app.geom.DoubleInsets;
import app.graph.Bundle;
import app.graph.Node;
import app.overlay.ConnectionEnd;
import app.overlay.Coordinate;
import app.overlay.EditableValue;
import app.overlay.Envelope;
import app.overlay.Paintable;

public class DropController implements DropTargetListener
{
    /**
     * Converts view points to diagram coordinates, hit-tests, shows and hides the preview, and
     * supplies the editable model.
     */
    private Coordinate host;
    /**
     * Stays attached to the host for the whole drag; only its delegate changes, and a null
     * delegate means no drag is active.
     */
    private DelegatingPainter dropPreview;
    /**
     * Created on first use by buildPreview and then reshaped on every event instead of being
     * reallocated.
     */
    private ColoredRectIcon previewShape;
    private double width;
    private double minHeight;
    /**
     * Default height for both the preview and an inserted group; setHeight keeps it at or above
     * minHeight.
     */
    private double height;
    private DoubleInsets margin;
    /**
     * Integer.MAX_VALUE means no depth limit in practice; findInsertionPoint climbs deeper groups
     * up to this level.
     */
    private int maxDepth;
    private LayoutEngine layout;
    /**
     * targetItem and insertIndex are written by findInsertionPoint and reset by clearDrag, so they
     * are only meaningful during a drag.
     */
    private ClusterShape targetContainer;
    private BpmnContainer targetItem;
    private int insertIndex;
    private boolean adoptTargetSize;

    /**
     * Defaults are a 100 by 10 preview with a left margin of 10, since DoubleInsets takes top,
     * left, bottom, right.
     */
    public DropController(Coordinate host)
    {
        this.host = host;
        this.minHeight = 10;
        this.height = this.minHeight;
        this.width = 100;
        this.margin = new DoubleInsets(0, 10, 0, 0);
        this.maxDepth = Integer.MAX_VALUE;
        this.layout = new LayoutEngine();
        dropPreview = new DelegatingPainter();
    }

    public LayoutEngine getLayout()
    {
        return layout;
    }

    public void setLayout(LayoutEngine layout)
    {
        this.layout = layout;
    }

    /**
     * The returned object is the shared previewShape, so callers must not keep it as a separate
     * snapshot.
     */
    protected Paintable buildPreview(Rectangle2D bounds, DoubleInsets margin)
    {
        if (previewShape == null)
        {
            previewShape = new ColoredRectIcon();
        }
        previewShape.setBounds(bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
        previewShape.setInsets(margin);
        return previewShape;
    }

    @Override
    public void dragEnter(DropTargetDragEvent ev)
    {
        // The preview starts at the pointer with the configured default size, before any target is
        // known.
        Point pt = ev.getLocation();
        double dx = host.toDiagramX(pt.x);
        double dy = host.toDiagramY(pt.y);
        Rectangle2D bounds = new Rectangle2D.Double(dx, dy, width, height);
        dropPreview.setDelegate(buildPreview(bounds, margin));
        host.showPreview(dropPreview);
        host.repaint();
    }

    @Override
    public void dragOver(DropTargetDragEvent ev)
    {
        // Ignores moves that were not preceded by dragEnter or that come after clearDrag.
        if (dropPreview.getDelegate() != null)
        {
            Point pt = ev.getLocation();
            double dx = host.toDiagramX(pt.x);
            double dy = host.toDiagramY(pt.y);
            Envelope envelope = LayoutEngine.hitTest(host, dx, dy);
            double x = dx;
            double y = dy;
            double w = width;
            double h = height;
            DoubleInsets margin = this.margin;
            // When no node or node label is hit, x, y, w and h keep their defaults and the preview
            // simply follows the pointer.
            Node node = resolveTarget(envelope);
            if (node != null)
            {
                EditableValue model = host.getEditableValue();
                ConnectionEnd container = resolveItem(model, node);
                if (container instanceof ClusterShape)
                {
                    targetContainer = (ClusterShape) container;
                    // Sets targetItem and insertIndex, which the branches below read to position
                    // the preview.
                    findInsertionPoint(targetContainer, dx, dy);

                    // Adopt the size and margin of the target
                    if (adoptTargetSize)
                    {
                        h = targetContainer.getLineHeight();
                        margin = targetContainer.getInsets();
                    }
                    if (targetItem instanceof HierarchyModel)
                    {
                        List<GroupNode> items = targetItem.getItems();
                        if (!items.isEmpty())
                        {
                            // Past the end, the last item is used and the preview goes below it.
                            // For example, with 3 items and insertIndex 3, item 2 is chosen and
                            // hei is its height; with insertIndex 1, item 1 is chosen and the
                            // preview sits on its top edge.
                            GroupNode li = items.get(items.size() > insertIndex ? insertIndex : insertIndex - 1);
                            Rectangle2D bb = li.getBounds();
                            // Past the last item: place the preview below it
                            double hei = items.size() <= insertIndex ? bb.getHeight() : 0;
                            x = bb.getX();
                            y = bb.getY() + hei;
                            w = bb.getWidth();
                        }
                    }
                    else
                    {
                        GroupNode group = (GroupNode) targetItem;
                        List<GroupNode> items = group.getItems();
                        if (!items.isEmpty())
                        {
                            // True when insertIndex points at an existing item; the preview then
                            // sits on that item's top edge, otherwise below the last item.
                            boolean tail = items.size() > insertIndex;
                            GroupNode li = items.get(tail ? insertIndex : insertIndex - 1);
                            Rectangle2D bb = li.getBounds();
                            double hei = tail ? 0 : bb.getHeight();
                            x = bb.getX();
                            y = bb.getY() + hei;
                            w = bb.getWidth();
                        }
                        else
                        {
                            // An empty group lets the preview fill its content area, growing h but
                            // never shrinking it. For example, a 50-high group with top and bottom
                            // insets of 5 gives 40, so a default h of 10 becomes 40.
                            DoubleInsets inset = group.getInsets();
                            Rectangle2D bb = group.getBounds();
                            if (inset != null)
                            {
                                // Fill the area inside the group's insets
                                double height = bb.getHeight() - inset.top - inset.bottom;
                                x = bb.getX() + inset.left;
                                y = bb.getY() + inset.top;
                                w = bb.getWidth() - inset.left - inset.right;
                                if (height > h)
                                {
                                    h = height;
                                }
                            }
                            else
                            {
                                x = bb.getX();
                                y = bb.getY();
                                w = bb.getWidth();
                                if (bb.getHeight() > h)
                                {
                                    h = bb.getHeight();
                                }
                            }
                        }
                    }
                }
                else
                {
                    // A hit node that is not a ClusterShape drops the container, but the preview
                    // is still redrawn at the pointer.
                    targetContainer = null;
                }
            }
            Rectangle2D newBounds = new Rectangle2D.Double(x, y, w, h);
            dropPreview.setDelegate(buildPreview(newBounds, margin));
            host.repaint();
        }
    }

    /**
     * A hit on a node label counts as a hit on that label's node; any other hit yields null.
     */
    private Node resolveTarget(Envelope envelope)
    {
        Node node = null;
        if (envelope.isNodeHit())
        {
            node = envelope.getNode();
        }
        else if (envelope.isNodeLabelHit())
        {
            node = envelope.getNodeLabel().getHost().getNode();
        }
        return node;
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent te)
    {
    }

    @Override
    public void dragExit(DropTargetEvent te)
    {
        clearDrag();
    }

    @Override
    public void drop(DropTargetDropEvent ev)
    {
        // Resolves the target the same way dragOver does, rather than relying on state left by the
        // last dragOver.
        if (dropPreview.getDelegate() != null)
        {
            Point pt = ev.getLocation();
            double dx = host.toDiagramX(pt.x);
            double dy = host.toDiagramY(pt.y);
            Envelope envelope = LayoutEngine.hitTest(host, dx, dy);
            Node node = resolveTarget(envelope);
            if (node != null)
            {
                EditableValue model = host.getEditableValue();
                ConnectionEnd container = resolveItem(model, node);
                if (container instanceof ClusterShape)
                {
                    targetContainer = (ClusterShape) container;
                    findInsertionPoint(targetContainer, dx, dy);
                    if (targetItem != null)
                    {
                        // The finally block ends the transaction even if selection or placement
                        // throws.
                        model.beginTransaction();
                        try
                        {
                            model.select(new Bundle(node).newCursor());

                            // Retrieve the element
                            ConnectionEnd el = resolveItem(model, node);

                            if (el == targetContainer)
                            {
                                placeComponent(targetItem);
                            }
                            else if (el instanceof ClusterShape)
                            {
                                placeComponent(LayoutEngine.findCounterpart(targetItem, (ClusterShape) el));
                            }
                        }
                        finally
                        {
                            model.endTransaction();
                        }
                    }
                }
            }
        }
        // Runs whether or not anything was inserted, so the preview never outlives the drop.
        clearDrag();
    }

    /**
     * When adoptTargetSize is set, createGroup is the only step; sizing and margins are left to
     * the layout.
     */
    private void placeComponent(BpmnContainer component)
    {
        // Only a GroupNode has a height to fill; -1 makes the single-child rule below fall back to
        // the default height.
        double ph = component instanceof GroupNode ? ((GroupNode) component).getHeight() : -1;
        GroupNode insertedGroup = layout.createGroup(component, insertIndex);
        if (!adoptTargetSize)
        {
            insertedGroup.setWidth(getMinHeight());
            DoubleInsets inset = getMargin();
            if (inset != null)
            {
                insertedGroup.setInsets(new DoubleInsets(inset.top, inset.left, inset.bottom, inset.right));
            }
            // Fill the gap
            if (component.size() == 1)
            {
                DoubleInsets groupInset = component instanceof GroupNode ? ((GroupNode) component).getInsets() : null;
                double t = groupInset != null ? groupInset.top + groupInset.bottom : 0;
                double remainerHeight = height + t >= ph ? height : ph - t;
                layout.placeGroup(insertedGroup, remainerHeight, false);
                return;
            }

            layout.placeGroup(insertedGroup, height, false);
        }
    }

    /**
     * The preview is hidden only if it is shown, but the target fields are reset on every call.
     */
    private void clearDrag()
    {
        if (dropPreview.getDelegate() != null)
        {
            dropPreview.setDelegate(null);
            host.hidePreview(dropPreview);
            host.repaint();
        }
        targetContainer = null;
        targetItem = null;
        insertIndex = 0;
    }

    private void findInsertionPoint(ClusterShape container, double dx, double dy)
    {
        HierarchyModel hier = container.getHierarchy();
        GroupNode group = hier.findGroupAt(dx, dy);
        if (group != null)
        {
            // Nesting depth of the group under the pointer
            int depth = 1;
            BpmnContainer sign = group.getParent();
            while (sign instanceof GroupNode)
            {
                depth++;
                sign = ((GroupNode) sign).getParent();
            }

            // Climb up to the deepest allowed level
            if (depth > maxDepth)
            {
                int d = depth - maxDepth;
                for (; d > 0; d--)
                {
                    group = (GroupNode) group.getParent();
                }
                depth = maxDepth;
            }

            Rectangle2D bounds = group.getBounds();
            DoubleInsets inset = group.getInsets();
            // At the depth limit or left of the content: insert next to the group
            if ((depth == maxDepth) || (inset != null && dx < bounds.getX() + inset.left))
            {
                targetItem = group.getParent();
                if (dy < bounds.getY() + bounds.getHeight() / 2)
                {
                    insertIndex = group.getChildIndex();
                    return;
                }
                else
                {
                    insertIndex = group.getChildIndex() + 1;
                    return;
                }
            }
            else
            {
                // Within the container bounds
                targetItem = group;
                if (inset != null && dy < bounds.getY() + inset.top)
                {
                    insertIndex = 0;
                    return;
                }
                else
                {
                    insertIndex = group.size();
                    return;
                }
            }
        }
        // With no group under the pointer, top-level items are walked down from the hierarchy's
        // top inset, and the index counts items whose midpoint is at or above the pointer. For
        // example, with heights 20 and 30 and dy 25 from the start, the midpoints are 10 and 35,
        // giving index 1.
        targetItem = hier;
        insertIndex = 0;
        double y = container.getY() + container.getHierarchy().getInsets().top;
        for (GroupNode child : (List<GroupNode>) hier.getItems())
        {
            if (dy >= y + child.getHeight() / 2)
            {
                insertIndex++;
                y += child.getHeight();
            }
            else
            {
                break;
            }
        }
    }

    public double getWidth()
    {
        return width;
    }

    public void setWidth(double width)
    {
        this.width = width;
    }

    public double getHeight()
    {
        return height;
    }

    /**
     * Values below minHeight are raised to it.
     */
    public void setHeight(double height)
    {
        this.height = Math.max(height, getMinHeight());
    }

    public double getMinHeight()
    {
        return minHeight;
    }

    /**
     * Raising the minimum also raises height if needed; lowering it leaves height unchanged.
     */
    public void setMinHeight(double minHeight)
    {
        this.minHeight = minHeight;
        if (minHeight > getHeight())
        {
            setHeight(minHeight);
        }
    }

    public DoubleInsets getMargin()
    {
        return margin;
    }

    public void setMargin(DoubleInsets padding)
    {
        this.margin = padding;
    }

    public int getMaxDepth()
    {
        return maxDepth;
    }

    public void setMaxDepth(int maxDepth)
    {
        // Zero and negative values are ignored, keeping the previous limit.
        if (maxDepth > 0)
        {
            this.maxDepth = maxDepth;
        }
    }

    public boolean isAdoptTargetSize()
    {
        return adoptTargetSize;
    }

    public void setAdoptTargetSize(boolean adoptTargetSize)
    {
        this.adoptTargetSize = adoptTargetSize;
    }

    /**
     * Maps a diagram node to its layout element in the model; both the preview and the drop go
     * through this lookup.
     */
    private static ConnectionEnd resolveItem(EditableValue model, Node n)
    {
        return LayoutEngine.findRealizer(model, n);
    }
}
