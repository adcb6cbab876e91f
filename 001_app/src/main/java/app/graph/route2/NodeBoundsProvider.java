/*
 * Computes the rectangle used as a partition node's bounds. It starts from every graph node
 * outside the node's own set and every edge with neither end in that set. It then widens the
 * rectangle with the boxes of node and edge sweep items when the context enables node or edge
 * groups. Edge item boxes are first mapped through the partition orientation read from a graph
 * attribute. The result passes through the inherited applyMargins and then
 * PartitionLayouter.computeBounds. Every step widens the rectangle in place through
 * Rectangle2D.add, so the rectangle only ever grows.
 */
package app.graph.route2;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;

import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.layout2.LayoutGraph;
import app.layout2.LayoutKeys;
import app.layout2.LayoutUtil;
import app.layout2.Orientation;
import app.layout2.SweepItem;
import app.layout2.routing.MarginBoundsCalculator;

/**
 * Calculates bounds of partition nodes.
 */
class NodeBoundsProvider extends MarginBoundsCalculator {
    /** layout context */
    private final PartitionContext context;
    
    /** node group set */
    private final HashSet groupNodeSet;
    
    /** helper factory */
    private final PartitionLayouter factory;
    
    /**
     * Creates a new instance of NodeBoundsProvider
     * @param factory helper factory
     * @param context layout context
     * @param groupNodeSet node group set
     */
    NodeBoundsProvider(PartitionLayouter factory, PartitionContext context, HashSet groupNodeSet) {
        this.factory = factory;
        this.context = context;
        // The set is held by reference, and computeBounds only reads it to skip members.
        this.groupNodeSet = groupNodeSet;
    }

    public Rectangle2D computeBounds(LayoutGraph graph, Node node, Bundle bundle) {
        // This rectangle is the base that the later item boxes are added to.
        Rectangle2D bounds = collectNodeBounds(graph, node);
        
        // Node items count only when node groups are enabled and the graph carries a NODE_ITEMS
        // attribute; members of groupNodeSet contribute nothing.
        if (context.hasNodeGroups()) {
            Attributes items = graph.getAttributes(LayoutKeys.NODE_ITEMS);
            if (items != null) {
                for (NodeIterator iterator = graph.nodeIterator(); iterator.hasNext(); iterator.advance()) {
                    Node member = iterator.node();
                    if (groupNodeSet.contains(member)) {
                        continue;
                    }
                    
                    // Each node maps to an array of sweep items or to null; boxes with zero or
                    // negative width or height add nothing.
                    SweepItem[] sweepItems = (SweepItem[]) items.get(member);
                    if (sweepItems != null) {
                        for (int i = 0; i < sweepItems.length; i++) {
                            SweepItem sweepItem = sweepItems[i];
                            double delta = sweepItem.getBox().getWidth();
                            if (!(delta <= 0) && !(sweepItem.getBox().getHeight() <= 0)) {
                                Rect rect = sweepItem.getBox().toRect();
                                
                                // Adding the two opposite corners makes the rectangle cover the
                                // item box, which gets no orientation mapping for node items.
                                bounds.add(rect.getX(), rect.getY());
                                bounds.add(rect.getX() + rect.getWidth(), rect.getY() + rect.getHeight());
                            }
                        } 
                    }
                } 
            } 
        } 
        
        // Edge items are read the same way from EDGE_ITEMS, but each box is rebuilt from its
        // center and half sizes so the orientation can move the center while the half sizes follow
        // the swapped or kept axes.
        if (context.hasEdgeGroups()) {
            Attributes items = graph.getAttributes(LayoutKeys.EDGE_ITEMS);
            if (items != null) {
                for (ArcIterator iterator = graph.arcIterator(); iterator.hasNext(); iterator.advance()) {
                    Arc arc = iterator.current();
                    SweepItem[] sweepItems = (SweepItem[]) items.get(arc);
                    if (sweepItems != null) {
                        for (int i = 0; i < sweepItems.length; i++) {
                            SweepItem sweepItem = sweepItems[i];
                            double delta = sweepItem.getBox().getWidth();
                            if (!(delta <= 0) && !(sweepItem.getBox().getHeight() <= 0)) {
                                Rect rect = sweepItem.getBox().toRect();
                                double halfWidth = rect.getWidth() * 0.5;
                                double halfHeight = rect.getHeight() * 0.5;
                                double centerX = rect.getX() + halfWidth;
                                double centerY = rect.getY() + halfHeight;
                                
                                // In flipped partitions orientations 0 and 2 negate x and y
                                // respectively, while 1 and 3 swap the axes.
                                if (isFlippedOrientation(graph)) {
                                    // E.g. a box at x 10, y 20, width 4, height 6 has center (12,
                                    // 23) with halves 2 and 3, so flipped orientation 1 adds
                                    // corners (20, 10) and (26, 14).
                                    switch(getOrientation(graph)) {
                                        case 0: {
                                            bounds.add(-centerX - halfWidth, centerY - halfHeight);
                                            bounds.add(-centerX + halfWidth, centerY + halfHeight);
                                            break;
                                        }

                                        case 2: {
                                            bounds.add(centerX - halfWidth, -centerY - halfHeight);
                                            bounds.add(centerX + halfWidth, -centerY + halfHeight);
                                            break;
                                        }

                                        case 1: {
                                            bounds.add(centerY - halfHeight, centerX - halfWidth);
                                            bounds.add(centerY + halfHeight, centerX + halfWidth);
                                            break;
                                        }

                                        case 3: {
                                            bounds.add(-centerY - halfHeight, -centerX - halfWidth);
                                            bounds.add(-centerY + halfHeight, -centerX + halfWidth);
                                        }
                                    }
                                    // Skips the unflipped mapping below once a flipped one has
                                    // been applied; orientation values other than 0 to 3 add
                                    // nothing in either switch.
                                    continue;
                                }

                                // In unflipped partitions orientation 0 keeps the box as it is, 2
                                // mirrors both axes, and 1 and 3 swap the axes with one sign
                                // flipped.
                                switch(getOrientation(graph)) {
                                    case 0: {
                                        bounds.add(centerX - halfWidth, centerY - halfHeight);
                                        bounds.add(centerX + halfWidth, centerY + halfHeight);
                                        break;
                                    }

                                    case 2: {
                                        bounds.add(-centerX - halfWidth, -centerY - halfHeight);
                                        bounds.add(-centerX + halfWidth, -centerY + halfHeight);
                                        break;
                                    }

                                    // With the same box, center (12, 23) and halves 2 and 3,
                                    // unflipped orientation 1 adds corners (-26, 10) and (-20,
                                    // 14).
                                    case 1: {
                                        bounds.add(-centerY - halfHeight, centerX - halfWidth);
                                        bounds.add(-centerY + halfHeight, centerX + halfWidth);
                                        break;
                                    }

                                    case 3: {
                                        bounds.add(centerY - halfHeight, -centerX - halfWidth);
                                        bounds.add(centerY + halfHeight, -centerX + halfWidth);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Margins are applied after all item boxes are in, so they act on the widened rectangle;
        // its x, y, width and height then go to PartitionLayouter.computeBounds along with the
        // graph and node.
        bounds = applyMargins(graph, node, bundle, bounds);
        return PartitionLayouter.computeBounds(graph, node, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight());
    }
    
    /**
     * Computes bounds of all nodes and edges that do not belong to given node.
     * @param graph specified graph
     * @param node partition node
     * @return bounds
     */
    private Rectangle2D collectNodeBounds(LayoutGraph graph, Node node) {
        // The partition's nodes are copied into a hash set so each membership test in the two
        // loops is a hash lookup.
        HashSet excluded = new HashSet(factory.nodesOf(node));
        Bundle nodes = new Bundle();
        for (NodeIterator nit = graph.nodeIterator(); nit.hasNext(); nit.advance()) {
            Node current = nit.node();
            if (!excluded.contains(current)) {
                nodes.add(current);
            }
        }
        
        NodeList edges = new NodeList();
        for (ArcIterator eit = graph.arcIterator(); eit.hasNext(); eit.advance()) {
            Arc current = eit.current();
            // An edge counts only when neither end belongs to the partition, so an edge with one
            // end inside is left out.
            if (!excluded.contains(current.getSource()) && !excluded.contains(current.getTarget())) {
                edges.add(current);
            }
        }
        
        // The collected nodes and edges reach LayoutUtil.boundsOf through new cursors over the two
        // lists.
        return LayoutUtil.boundsOf(graph, nodes.newCursor(), edges.newCursor(), false, false, true);
    }

    /**
     * Tests flipped orientation of given graph.
     * @param graph specified graph
     * @return true if the orientation of this graph mirrors it
     */
    private boolean isFlippedOrientation(Graph graph) {
        // Without the orientation attribute the graph counts as unflipped.
        Attributes attrs = graph.getAttributes("PARTITION_ORIENTATION_DPKEY");
        // The attribute holds an Orientation keyed by the graph itself, and isFlipped is asked
        // about that same orientation's value.
        if (attrs != null) {
            Orientation orientation = (Orientation) attrs.get(graph);
            return orientation.isFlipped(orientation.getOrientation());
        }
        return false;
    }
    
    /**
     * Returns orientation of given graph.
     * @param graph specified graph
     * @return orientation
     */
    private byte getOrientation(Graph graph) {
        Attributes attrs = graph.getAttributes("PARTITION_ORIENTATION_DPKEY");
        if (attrs != null) {
            Orientation orientation = (Orientation) attrs.get(graph);
            return orientation.getOrientation();
        }
        // A missing attribute gives 0, which with an unflipped result selects the case that adds
        // the box unchanged in computeBounds.
        return 0;
    }
}
