/*
 * Wraps another LayoutStrategy so that placing a node also computes and stores the box of a
 * separate node, this.node, around the member set held in graph. computePlacement lets the
 * delegate place n first. computeBounds then collects the extremes of the members other than
 * this.node: their boxes with spacing, their node labels when mirrored, the bend points of their
 * edges to reachable targets, and those edges' labels when fixedSize. All of these are shifted
 * into n's frame by computePathOffset. computeNodeBounds pads the result with insets, grows it to
 * any minimum size and adds this.node's spacing, then writes it to the NodeLayout and to this.node
 * in the graph. prepareNode and createChildPlacer only forward to the delegate.
 */
package app.layout.tree;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleInsets;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeMap;
import app.layout2.Keys;
import app.layout2.LayoutGraph;
import app.layout2.routing.LayoutKeys;
import app.layout2.NodeBox;
import app.layout2.Spacing;
import app.layout2.SweepItem;

class GroupBoundsCalculator implements LayoutStrategy
{
    /**
     * The strategy that does the actual placement; every placement call goes to it before any
     * bounds are added.
     */
    private LayoutStrategy delegate;
    private DoubleInsets   insets;
    private Node           node;
    /**
     * The member nodes whose extent makes up this.node's box; this.node itself may be in the set
     * and is skipped.
     */
    private Bundle         graph;
    /**
     * Maps nodes to their NodeLayout; computePathOffset reads it for every node on the way up, so
     * each such node needs an entry.
     */
    private IntMap         offsets;
    /**
     * Maps this.node to the n of the last computePlacement. A detached member is looked up here to
     * find the node its own position is relative to.
     */
    private IntMap         ports;
    /**
     * Per-node boolean; when set for n, the NodeLayouts of n's child nodes also count towards the
     * box. A null map counts as false.
     */
    private Attributes     flags;
    /**
     * May be null. When it is not, it chooses each node's representative edge, handles collapsed
     * members and gives label directions.
     */
    private final EdgeObstacle exclusions;
    /**
     * Edge targets in this set are left out of the reachable set, so their edges add neither
     * points nor labels.
     */
    private HashSet        excludedNodes;
    /**
     * The innermost delegate that is not itself a GroupBoundsCalculator.
     */
    private LayoutStrategy base;
    private boolean        mirrored;
    private boolean        fixedSize;

    public GroupBoundsCalculator( LayoutStrategy delegate, Node node, Bundle graph, IntMap offsets,
            IntMap ports, Attributes flags, DoubleInsets insets, boolean mirrored, boolean fixedSize,
            EdgeObstacle exclusions, HashSet excludedNodes )
    {
        int debug = LayoutFlags.debugFlag;
        this.delegate = delegate;
        this.node = node;
        this.graph = graph;
        this.offsets = offsets;
        this.ports = ports;
        this.flags = flags;
        this.exclusions = exclusions;
        this.excludedNodes = excludedNodes;
        // Because each wrapper stores its own innermost delegate, a chain of nested wrappers
        // resolves to the same base in one step.
        if ( delegate instanceof GroupBoundsCalculator )
        {
            this.base = ( (GroupBoundsCalculator) delegate ).getBase();
            if ( debug != 0 )
            {
                this.base = delegate;
            }
        }
        else
        {
            this.base = this.delegate;
        }
        // A null insets argument becomes all zeros, so computeNodeBounds can always read the
        // fields.
        if ( insets == null )
        {
            this.insets = new DoubleInsets( 0.0, 0.0, 0.0, 0.0 );
            if ( debug != 0 )
            {
                this.insets = insets;
            }
        }
        else
        {
            this.insets = insets;
        }
        this.mirrored = mirrored;
        this.fixedSize = fixedSize;
    }

    public LayoutStrategy getBase()
    {
        return this.base;
    }

    /**
     * Only computePlacement adds behaviour; this method and createChildPlacer forward unchanged.
     */
    @Override
    public void prepareNode( Node node, NodeMap map )
    {
        this.delegate.prepareNode( node, map );
    }

    @Override
    public NodeLayout computePlacement( Attributes primaryData, Attributes secondaryData, LayoutGraph graph, Node n,
            byte kind )
    {
        // The delegate must run first: computeBounds reads n's layout through computePathOffset,
        // whose start==end case returns the layout's x and y.
        NodeLayout layout = this.delegate.computePlacement( primaryData, secondaryData, graph, n, kind );
        Rect bounds = this.computeNodeBounds( graph, n, layout );
        layout.setBounds( bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() );
        // Records n for this.node, so that a detached member can be mapped to its owner on the
        // next bounds pass.
        this.ports.set( this.node, n );
        // setNodeLocation sets the box size and setNodeSizeXY its location.
        graph.setNodeLocation( this.node, bounds.width, bounds.height );
        graph.setNodeSizeXY( this.node, bounds.x, bounds.y );
        return layout;
    }

    /**
     * Order: content box, then insets, then minimum size, then spacing. Example: content
     * (10,20,30,40) with insets of 5 gives (5,15,40,50). A minimum width of 60 moves x back by 10,
     * giving (-5,15,60,50). A spacing of 2 on every side then gives (-7,13,64,54).
     */
    private Rect computeNodeBounds( LayoutGraph graph, Node n, NodeLayout layout )
    {
        // The child-layout pass is taken only when the flags map exists and is true for n.
        Rect contentBounds = this.computeBounds( graph, n, layout,
            this.flags != null && this.flags.getBool( n ) );
        Spacing spacing = Spacing.of( graph, this.node );
        double x = contentBounds.getX() - this.insets.left;
        double y = contentBounds.getY() - this.insets.top;
        double width = contentBounds.getWidth() + this.insets.left + this.insets.right;
        double height = contentBounds.getHeight() + this.insets.top + this.insets.bottom;
        Attributes boundsData = graph.getAttribute( LayoutKeys.NODE_BOUNDS );
        // The minimum size comes from the Bounds stored for this.node under
        // LayoutKeys.NODE_BOUNDS; when there is none, the padded box is kept.
        if ( boundsData != null )
        {
            Bounds minBounds = (Bounds) boundsData.get( this.node );
            if ( minBounds != null )
            {
                double minWidth = minBounds.minWidth;
                double minHeight = minBounds.minHeight;
                double newX = x;
                double newY = y;
                double newWidth = width;
                double newHeight = height;
                // grow to the minimum size around the center
                if ( newWidth < minWidth )
                {
                    newX -= 0.5 * ( minWidth - newWidth );
                    newWidth = minWidth;
                }
                if ( newHeight < minHeight )
                {
                    newY -= 0.5 * ( minHeight - newHeight );
                    newHeight = minHeight;
                }
                // The grown values are copied only when a size actually grew, so a box already at
                // or above the minimum is left exactly as computed.
                if ( newWidth != width || newHeight != height )
                {
                    x = newX;
                    y = newY;
                    width = newWidth;
                    height = newHeight;
                }
            }
        }
        // Spacing is added after the minimum-size step, so it is never absorbed by the minimum.
        x -= spacing.left;
        y -= spacing.top;
        width += spacing.left + spacing.right;
        height += spacing.top + spacing.bottom;
        return new Rect( x, y, width, height );
    }

    Distance getOffsetBetween( Node from, Node target, LayoutGraph graph, NodeLayout layout, Attributes layouts )
    {
        return computePathOffset( from, target, graph, layout, layouts, this.exclusions );
    }

    /**
     * Returns start's box position plus the offsets collected while walking parent links from
     * start's parent up to end. If start is end, it returns the layout's own x and y instead. Each
     * node strictly between contributes its anchor, while the node just below end contributes its
     * x and y minus its anchor. Example: for start→p→end, the result is box(start) + (p.x -
     * p.anchorX). end must be reachable by this walk, and every node on it except end must have a
     * layout.
     */
    static Distance computePathOffset( Node start, Node end, LayoutGraph graph, NodeLayout layout,
            Attributes layouts, EdgeObstacle obstacle )
    {
        int debug = LayoutFlags.debugFlag;
        Distance result;
        if ( start == end )
        {
            result = new Distance( layout.getX(), layout.getY() );
            if ( debug == 0 )
            {
                return result;
            }
        }
        double x = 0.0;
        double y = 0.0;
        // The walk begins at start's parent, so start's own layout is never read; when that parent
        // is end, the loop is skipped and only the box position remains.
        Node current = getEdgeEnd( start, obstacle ).getSource();
        while ( current != end )
        {
            Node parent = getEdgeEnd( current, obstacle ).getSource();
            NodeLayout currentLayout = getLayoutOf( current, layouts );
            if ( parent == end )
            {
                x += currentLayout.getX() - currentLayout.anchorX;
                y += currentLayout.getY() - currentLayout.anchorY;
                if ( debug != 0 )
                {
                    x += currentLayout.anchorX;
                    y += currentLayout.anchorY;
                }
            }
            else
            {
                x += currentLayout.anchorX;
                y += currentLayout.anchorY;
            }
            current = parent;
            if ( debug != 0 )
                break;
        }
        NodeBox box = graph.nodeBoxOf( start );
        result = new Distance( box.getX() + x, box.getY() + y );
        return result;
    }

    /**
     * Without an obstacle, the parent link is the first incoming edge; otherwise it is the edge
     * the obstacle picks as representative.
     */
    private static Arc getEdgeEnd( Node n, EdgeObstacle obstacle )
    {
        return obstacle == null ? n.getFirstIn() : obstacle.findRepresentativeEdge( n );
    }

    private static NodeLayout getLayoutOf( Node n, Attributes layouts )
    {
        return (NodeLayout) layouts.get( n );
    }

    /**
     * Returns the group's nodes together with the not excluded targets of their edges as a set; the group itself is
     * left as it is.
     */
    private HashSet collectReachableNodes()
    {
        int debug = LayoutFlags.debugFlag;
        // Starts as a copy of the group. Only the group's nodes are scanned, so added targets are
        // not expanded further.
        HashSet reachableSet = new HashSet( this.graph );
        if ( !this.graph.isEmpty() )
        {
            Node[] nodeArray = this.graph.toNodeArray();
            int i = 0;
            while ( i < nodeArray.length )
            {
                ArcIterator arcIterator = nodeArray[i].newReverseCursor();
                while ( arcIterator.hasCurrent() )
                {
                    Node target = arcIterator.getNode().getTarget();
                    boolean included = isNotExcluded( target );
                    if ( debug != 0 )
                        break;
                    else if ( included && !reachableSet.contains( target ) )
                    {
                        reachableSet.add( target );
                    }
                    arcIterator.next();
                }
                ++i;
                if ( debug != 0 )
                    break;
            }
        }
        return reachableSet;
    }

    private boolean isNotExcluded( Node n )
    {
        return !this.excludedNodes.contains( n );
    }

    /**
     * Returns the smallest rectangle around everything that contributes, in the frame of n's
     * offsets. The extremes start at plus and minus Double.MAX_VALUE, so the first contribution
     * sets both ends of each axis.
     */
    private Rect computeBounds( LayoutGraph graph, Node n, NodeLayout layout, boolean fromChildLayouts )
    {
        int debug = LayoutFlags.debugFlag;
        Attributes nodeLabels = graph.getAttribute( Keys.NODE_LABELS );
        Attributes edgeLabels = graph.getAttribute( Keys.EDGE_LABELS );
        double minX = Double.MAX_VALUE;
        double maxX = -1.7976931348623157E308;
        double minY = Double.MAX_VALUE;
        double maxY = -1.7976931348623157E308;
        // For each child node of n, its NodeLayout box is shifted by the difference between its
        // offset from n and its own graph position, which puts the layout's extent in n's frame.
        if ( fromChildLayouts )
        {
            NodeIterator childCursor = n.newNodeCursor();
            while ( childCursor.hasCurrent() )
            {
                Node child = childCursor.getFirst();
                if ( debug != 0 )
                    break;
                Distance offset = this.getOffsetBetween( child, n, graph, layout, this.offsets );
                double dx = offset.getX() - graph.getNodeX( child );
                double dy = offset.getY() - graph.getNodeY( child );
                NodeLayout childLayout = getLayoutOf( child, this.offsets );
                minX = Math.min( minX, childLayout.getLeft() + dx );
                maxX = Math.max( maxX, childLayout.getRight() + dx );
                minY = Math.min( minY, childLayout.getTop() + dy );
                maxY = Math.max( maxY, childLayout.getBottom() + dy );
                childCursor.next();
            }
        }
        // Computed once per call; it filters every member's edges below.
        Set reachable = this.collectReachableNodes();
        NodeIterator cursor = this.graph.newCursor();
        while ( cursor.hasCurrent() )
        {
            Node member = cursor.getFirst();
            // this.node is skipped because its box is the one being computed.
            if ( member != this.node )
            {
                // A member with no graph gets its position from the offset of its owner, looked up
                // in ports, plus its own position; it also counts without spacing.
                boolean detached = member.getGraph() == null;
                Distance position;
                if ( detached )
                {
                    position = Distance.add(
                        this.getOffsetBetween( (Node) this.ports.get( member ), n, graph, layout,
                            this.offsets ),
                        graph.getNodePosition( member ) );
                    if ( debug != 0 )
                    {
                        position = this.getOffsetBetween( member, n, graph, layout, this.offsets );
                    }
                }
                else
                {
                    position = this.getOffsetBetween( member, n, graph, layout, this.offsets );
                }
                // A collapsed member is measured by the exclusions object as a whole. Reaching the
                // else branch implies exclusions is not null.
                if ( this.exclusions == null || !this.exclusions.isCollapsed( member ) )
                {
                    Spacing spacing = detached ? Spacing.ZERO : Spacing.of( graph, member );
                    minX = Math.min( minX, position.getX() - spacing.left );
                    maxX = Math.max( maxX,
                        position.getX() + graph.getNodeWidth( member ) + spacing.right );
                    minY = Math.min( minY, position.getY() - spacing.top );
                    maxY = Math.max( maxY,
                        position.getY() + graph.getNodeHeight( member ) + spacing.bottom );
                    // Node labels count only when mirrored is set, and only those with positive
                    // offset and span. Each label's rectangle is taken relative to the member's
                    // center.
                    if ( this.isMirrored() && nodeLabels != null )
                    {
                        SweepItem[] labels = (SweepItem[]) nodeLabels.get( member );
                        if ( labels != null )
                        {
                            for ( int index = 0; index < labels.length; ++index )
                            {
                                SweepItem label = labels[index];
                                double labelOffset = label.getBounds().getOffset();
                                if ( debug == 0 && labelOffset > 0.0 && label.getBounds().getSpan() > 0.0 )
                                {
                                    Rect labelRect = label.getBounds().getRect();
                                    NodeBox box = graph.nodeBoxOf( member );
                                    double centerX = position.getX() + 0.5 * box.getWidth();
                                    double centerY = position.getY() + 0.5 * box.getHeight();
                                    minX = Math.min( minX, labelRect.getX() + centerX );
                                    maxX = Math.max( maxX,
                                        labelRect.getX() + centerX + labelRect.getWidth() );
                                    minY = Math.min( minY, labelRect.getY() + centerY );
                                    maxY = Math.max( maxY,
                                        labelRect.getY() + centerY + labelRect.getHeight() );
                                }
                                if ( debug != 0 )
                                    break;
                            }
                        }
                    }
                    // The same shift as the member itself, applied to edge points so that they
                    // land in n's frame.
                    double dx = position.getX() - graph.getNodeX( member );
                    double dy = position.getY() - graph.getNodeY( member );
                    boolean withEdgeLabels = this.isFixedSize() && edgeLabels != null;
                    ArcIterator edgeCursor = member.newReverseCursor();
                    while ( edgeCursor.hasCurrent() )
                    {
                        Arc edge = edgeCursor.getNode();
                        Node target = edge.getTarget();
                        // Only edges whose target is in the reachable set count.
                        if ( debug != 0 || reachable.contains( target ) )
                        {
                            SweepItem[] edgeLabelItems;
                            // Bend points count only when n's box is not taken from child layouts.
                            if ( !fromChildLayouts && debug == 0 )
                            {
                                Iterator points = graph.getEdgePointList( edge ).iterator();
                                while ( points.hasNext() )
                                {
                                    Distance point = (Distance) points.next();
                                    minX = Math.min( minX, point.getX() + dx );
                                    maxX = Math.max( maxX, point.getX() + dx );
                                    minY = Math.min( minY, point.getY() + dy );
                                    maxY = Math.max( maxY, point.getY() + dy );
                                    if ( debug != 0 )
                                        break;
                                }
                            }
                            // Edge labels count only when fixedSize is set and the graph has an
                            // EDGE_LABELS attribute.
                            if ( withEdgeLabels )
                            {
                                edgeLabelItems = (SweepItem[]) edgeLabels.get( edge );
                            }
                            else
                            {
                                edgeLabelItems = null;
                            }
                            if ( edgeLabelItems != null )
                            {
                                for ( int index = 0; index < edgeLabelItems.length; ++index )
                                {
                                    SweepItem label = edgeLabelItems[index];
                                    double labelOffset = label.getBounds().getOffset();
                                    if ( debug != 0 )
                                        break;
                                    if ( labelOffset > 0.0 && label.getBounds().getSpan() > 0.0 )
                                    {
                                        Rect rect = label.getBounds().getRect();
                                        // An edge label is placed relative to its target's offset,
                                        // moved by the exclusions' direction for that target, or
                                        // by zero without exclusions.
                                        Distance targetPosition = this.getOffsetBetween( target, n, graph,
                                            layout, this.offsets );
                                        Distance direction = this.exclusions == null ? Distance.ZERO
                                                : this.exclusions.getDirection( target );
                                        double labelX = targetPosition.getX() + direction.getX();
                                        double labelY = targetPosition.getY() + direction.getY();
                                        minX = Math.min( minX, rect.getX() + labelX );
                                        maxX = Math.max( maxX,
                                            rect.getX() + labelX + rect.getWidth() );
                                        minY = Math.min( minY, rect.getY() + labelY );
                                        maxY = Math.max( maxY,
                                            rect.getY() + labelY + rect.getHeight() );
                                    }
                                }
                            }
                        }
                        edgeCursor.next();
                        if ( debug != 0 )
                            break;
                    }
                }
                else
                {
                    Rect collapsedBounds = this.exclusions.computeBounds( graph, member, n, layout,
                        this.isMirrored(), this.isFixedSize(), reachable, this.offsets );
                    minX = Math.min( minX, collapsedBounds.getX() );
                    maxX = Math.max( maxX, collapsedBounds.getX() + collapsedBounds.getWidth() );
                    minY = Math.min( minY, collapsedBounds.getY() );
                    maxY = Math.max( maxY, collapsedBounds.getY() + collapsedBounds.getHeight() );
                }
            }
            cursor.next();
            if ( debug != 0 )
                break;
        }
        // maxX - minX and maxY - minY give the width and height, so the rectangle starts at the
        // minimum corner.
        return new Rect( minX, minY, maxX - minX, maxY - minY );
    }

    @Override
    public LayoutStage createChildPlacer( BaseTreeLayouter layouter, LayoutGraph graph, Node n )
    {
        return this.delegate.createChildPlacer( layouter, graph, n );
    }

    /**
     * Read at each computeBounds call, so a change through the setter takes effect on the next
     * placement.
     */
    public boolean isMirrored()
    {
        return this.mirrored;
    }

    public void setMirrored( boolean mirrored )
    {
        this.mirrored = mirrored;
    }

    public boolean isFixedSize()
    {
        return this.fixedSize;
    }

    public void setFixedSize( boolean fixedSize )
    {
        this.fixedSize = fixedSize;
    }
}
