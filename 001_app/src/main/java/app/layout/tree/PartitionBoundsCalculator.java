/*
 * Computes a partition node's box from the graph contents, widens it by label slots around the
 * nodes, adds margins and then enforces a minimum size. Left slots count only when owner reports a
 * vertical layout, and right slots only in a horizontal one. A slot whose box has zero or negative
 * width or height is skipped. Right slots are first mapped through the partition orientation that
 * getOrientation and isOrientationFlipped read from the graph. The minimum size is applied last,
 * so it acts on the box with margins already added.
 */
package app.layout.tree;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import app.layout2.Orientation;
import app.layout2.SweepItem;
import app.layout2.routing.LayoutKeys;
import app.layout2.routing.MarginBoundsCalculator;
import java.awt.geom.Rectangle2D;
import app.geom.Bounds;

/**
 * Calculates bounding boxes of
 * partition nodes. The bounds of the
 * node is the union of the contents and the label slots,
 * slots with an empty extent are skipped.
 */
class PartitionBoundsCalculator extends MarginBoundsCalculator {
    /**
     * Layouter whose direction flags choose which label slots count, and whose layout tells which
     * nodes are flipped.
     */
    private final BaseTreeLayouter owner;

    PartitionBoundsCalculator(BaseTreeLayouter owner) {
        this.owner = owner;
    }

    /**
     * Each step widens the rectangle built by the step before; slots can only grow the box, never
     * shrink it.
     */
    public Rectangle2D computeBounds(LayoutGraph graph, Node groupNode, Bundle groupSlots) {
        // compute base bounds on the basis of the contained elements
        Rectangle2D bounds = LayoutUtil.boundsOf(graph, graph.nodes(), graph.edges(), false, false, true);

        // adjust bounds to account for left slices
        if (owner.isVerticalLayout()) {
            // Maps each node to its array of left label slots; a missing map or a null array for a
            // node adds nothing.
            Attributes leftAttr = graph.getAttribute(Keys.LEFT_LABELS);
            if (leftAttr != null) {
                for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
                    Node n = it.getFirst();
                    SweepItem[] leftSlots = (SweepItem[]) leftAttr.get(n);
                    if (leftSlots != null) {
                        for (int i = 0; i < leftSlots.length; i++) {
                            SweepItem si = leftSlots[i];
                            // Tests the slot's box, so label slots with an empty extent leave the
                            // bounds unchanged.
                            if (si.getBox().getWidth() > 0 && si.getBox().getHeight() > 0) {
                                // move the slot by the center of its flipped node
                                if (BaseTreeLayouter.layoutOf(owner).isNodeFlipped(n)) {
                                    // For a flipped node the slot offset is taken from the node's
                                    // center: offset (2, 3) on a node at (10, 20) sized 8 by 4
                                    // gives (16, 25). setLocation stores this on the slot object
                                    // held by the attribute.
                                    NodeLayout nl = graph.getNodeLayout(n);
                                    double cx = si.getX() + nl.getX() + 0.5 * nl.getWidth();
                                    double cy = si.getY() + nl.getY() + 0.5 * nl.getHeight();
                                    si.setLocation(cx, cy);
                                }
                                // Adding both corners stretches bounds over the whole slot.
                                bounds.add(si.getX(), si.getY());
                                bounds.add(si.getX() + si.getWidth(), si.getY() + si.getHeight());
                            }
                        }
                    }
                }
            }
        }

        // adjust bounds to account for right labels
        if (owner.isHorizontalLayout()) {
            Attributes rightAttr = graph.getAttribute(Keys.RIGHT_LABELS);
            if (rightAttr != null) {
                // The orientation is read once for the graph and used for every right slot below.
                boolean rFlip = isOrientationFlipped(graph);
                byte rOrient = getOrientation(graph);
                for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
                    SweepItem[] rightSlots = (SweepItem[]) rightAttr.get(it.getFirst());
                    if (rightSlots != null) {
                        for (int i = 0; i < rightSlots.length; i++) {
                            SweepItem si = rightSlots[i];
                            if (si.getBox().getWidth() > 0 && si.getBox().getHeight() > 0) {
                                // Half sizes and the center let each case place the slot's corners
                                // after mirroring or swapping the axes around the center.
                                double w2 = 0.5 * si.getWidth();
                                double h2 = 0.5 * si.getHeight();
                                double cx = si.getX() + w2;
                                double cy = si.getY() + h2;

                                // map the slot into the partition's orientation
                                if (rFlip) {
                                    // Flipped mapping: code 0 mirrors x, 2 mirrors y, 1 swaps the
                                    // axes, and 3 swaps them and mirrors both; any other code adds
                                    // nothing.
                                    switch (rOrient) {
                                        case 0: {
                                            bounds.add(-cx - w2, cy - h2);
                                            bounds.add(-cx + w2, cy + h2);
                                            break;
                                        }
                                        case 2: {
                                            bounds.add(cx - w2, -cy - h2);
                                            bounds.add(cx + w2, -cy + h2);
                                            break;
                                        }
                                        case 1: {
                                            bounds.add(cy - h2, cx - w2);
                                            bounds.add(cy + h2, cx + w2);
                                            break;
                                        }
                                        case 3: {
                                            bounds.add(-cy - h2, -cx - w2);
                                            bounds.add(-cy + h2, -cx + w2);
                                            break;
                                        }
                                    }
                                } else {
                                    // Unflipped mapping: code 0 keeps the slot, 2 mirrors both
                                    // axes, 1 maps the center to (-cy, cx) and 3 to (cy, -cx). A 4
                                    // by 2 slot at (2, 3) has center (4, 4); code 1 adds corners
                                    // (-5, 2) and (-3, 6), a 2 by 4 box.
                                    switch (rOrient) {
                                        case 0: {
                                            bounds.add(cx - w2, cy - h2);
                                            bounds.add(cx + w2, cy + h2);
                                            break;
                                        }
                                        case 2: {
                                            bounds.add(-cx - w2, -cy - h2);
                                            bounds.add(-cx + w2, -cy + h2);
                                            break;
                                        }
                                        case 1: {
                                            bounds.add(-cy - h2, cx - w2);
                                            bounds.add(-cy + h2, cx + w2);
                                            break;
                                        }
                                        case 3: {
                                            bounds.add(cy - h2, -cx - w2);
                                            bounds.add(cy + h2, -cx + w2);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        // add margins to bounds
        Rectangle2D b = applyMargins(graph, groupNode, groupSlots, bounds);

        // enforce minimum sizes given by the minimum size layout info attribute
        Attributes minSizeAttr = graph.getAttribute(LayoutKeys.MIN_SIZE);
        // Without a minimum size map, or without an entry for groupNode, the box with margins is
        // returned unchanged.
        if (minSizeAttr != null) {
            Bounds minSize = (Bounds) minSizeAttr.get(groupNode);
            if (minSize != null) {
                double minWidth = minSize.width;
                double minHeight = minSize.height;

                double minX = b.getX();
                double minY = b.getY();
                double width = b.getWidth();
                double height = b.getHeight();

                // Each short side grows evenly around the box center: width 6 against a minimum of
                // 10 moves x left by 2 and sets width 10.
                boolean haveResize = false;
                if (width < minWidth) {
                    minX -= 0.5 * (minWidth - width);
                    width = minWidth;
                    haveResize = true;
                }
                if (height < minHeight) {
                    minY -= 0.5 * (minHeight - height);
                    height = minHeight;
                    haveResize = true;
                }
                if (haveResize) {
                    // The frame is rewritten only when at least one side grew.
                    b.setFrame(minX, minY, width, height);
                }
            }
        }


        return b;
    }

    /**
     * Returns the orientation code stored for the graph itself under the partition orientation
     * key, or 0 when the graph has no such attribute.
     */
    byte getOrientation(Graph g) {
        Attributes oAttr = g.getAttribute("PARTITION_ORIENTATION_DPKEY");
        if (oAttr != null) {
            Orientation o = (Orientation) oAttr.get(g);
            return o.getOrientation();
        }
        return 0;
    }


    /**
     * True when the stored Orientation reports its own orientation as flipped; false when the key
     * is absent, which with code 0 leaves right slots unmapped.
     */
    boolean isOrientationFlipped(Graph g) {
        Attributes oAttr = g.getAttribute("PARTITION_ORIENTATION_DPKEY");
        if (oAttr != null) {
            Orientation o = (Orientation) oAttr.get(g);
            return o.isFlipped(o.getOrientation());
        }
        return false;
    }
}
