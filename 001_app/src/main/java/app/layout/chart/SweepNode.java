package app.layout.chart;

import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.PathIterator;
import app.graph.Slot;

/**
 * This class is used as an extension of Segment and it represents the nodes   
 * in the structure we use for performing the vertical sweep. All the methods
 * for adding, removing edges to/from the node adjacency lists are implemented
 * here. 
 *  
 */
class SweepNode extends Segment {

    /**
     * Lower bound of this node's range; resetBounds(true) sets it back to startMain().
     */
    protected double minimum;

    /**
     * Upper bound of this node's range; resetBounds(false) sets it back to endMain().
     */
    protected double maximum;

    protected double offset;

    protected double scale;

    /**
     * Stays null until the first endpoint within range is added; hasSegments() tests exactly this.
     * When present, entries are kept in ascending coordinate order.
     */
    public EdgeList segments;

    /**
     * Neighbours reached through incoming edges. Each neighbour is expected to list this node in
     * its downEdges.
     */
    public EdgeList upEdges = new EdgeList();

    /**
     * Neighbours reached through outgoing edges, mirrored by this node's presence in each
     * neighbour's upEdges.
     */
    public EdgeList downEdges = new EdgeList();

    public EdgeList startEdges;

    public EdgeList endEdges;

    protected boolean marked;

    private int depth;

    public SweepNode(double x, double y, double width, double height,
            boolean isVertical) {
        super(x, y, width, height, isVertical);
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setMinimum(double minimum) {
        this.minimum = minimum;
    }

    public void setMaximum(double maximum) {
        this.maximum = maximum;
    }

    public void setStartEdges(EdgeList startEdges) {
        this.startEdges = startEdges;
    }

    public void setEndEdges(EdgeList endEdges) {
        this.endEdges = endEdges;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isMarked() {
        return marked;
    }

    public double getMinimum() {
        return this.minimum;
    }

    public double getMaximum() {
        return this.maximum;
    }

    public double getOffset() {
        return offset;
    }

    public double getScale() {
        return scale;
    }

    public int getDepth() {
        return this.depth;
    }

    public EdgeList getSegments() {
        return segments;
    }
    
    public boolean hasSegments() {
        return this.segments != null;
    }
    
    /**
     * Adds a group of edges to the adjacency list of this node 
     * @param incoming a boolean flag which tells if the edges are incoming
     * @param edges the collection with the actual edges to be added
     */
    public void addEdges(boolean incoming, EdgeList edges) {
        if (incoming) {
            upEdges.addAll(edges);
            return;
        }
        downEdges.addAll(edges);
    }

    /**
     * Adds an edge to the adjacency list of this node
     * @param incoming a boolean flag which says if the edge is incoming 
     * @param edge the edge to be added
     */
    public void addEdge(boolean incoming, SweepNode edge) {
        if (incoming) {
            upEdges.add(edge);
            return;
        }
        downEdges.add(edge);
    }

    /**
     * Removes an edge from the adjacency list of this node.
     * @param incoming a flag which says whether the edge is 
     *                 incoming or not
     * @param edge the actual edge to be removed
     */
    public void removeEdge(boolean incoming, SweepNode edge) {
        // Matches by identity and removes only the first occurrence. Nothing happens if the node
        // is absent.
        EdgeList edges = incoming ? upEdges : downEdges;
        for (PathIterator i = edges.cursor(); i.hasCurrent(); i.next()) {
            if (edge == i.getCurrent()) {
                edges.remove(i);
                return;
            }
        }
    }

    /**
     * Removes all edges from the upEdges or downEdges collections
     * @param incoming the flag needed for determining which adjacency 
     *                 list is going to get erased (upEdges or downEdges)
     */
    public void clearEdges(boolean incoming) {
        EdgeList edges = incoming ? upEdges : downEdges;
        edges.clear();
    }

    /**
     * Scans through the neighbours in one adjacency list of this node and, in
     * each neighbour's opposite list, replaces the references to this node with
     * after_edge. If after_edge is null, the references to this node are simply
     * removed; so this method acts as a remove method in this case.
     * @param incoming the flag needed for determining if an edge is incoming or not
     * @param after_edge the reference which is to replace this node (may be null) 
     */
    public void removeEdgeReferences(boolean incoming, SweepNode after_edge) {
        // Incoming selects upEdges, whose neighbours hold this node in their downEdges, and the
        // reverse for outgoing.
        EdgeList this_edges = incoming ? upEdges : downEdges;
        // With no replacement, matching slots are removed. Otherwise each slot is overwritten in
        // place, so the neighbour's list keeps its length and order.
        if (after_edge == null)
            for (PathIterator it = this_edges.cursor(); it.hasCurrent(); it
                    .next()) {
                SweepNode e = (SweepNode) it.getCurrent();
                EdgeList oppositeEdges = incoming ? e.downEdges : e.upEdges;
                // Unlike removeEdge, this loop does not stop at the first match within a
                // neighbour's list.
                for (PathIterator i = oppositeEdges.cursor(); i.hasCurrent(); i
                        .next()) {
                    SweepNode se = (SweepNode) i.getCurrent();
                    if (this == se)
                        oppositeEdges.remove(i);
                }
            }
        else
            for (PathIterator it = this_edges.cursor(); it.hasCurrent(); it
                    .next()) {
                SweepNode e = (SweepNode) it.getCurrent();
                EdgeList oppositeEdges = incoming ? e.downEdges : e.upEdges;
                for (Slot i = oppositeEdges.firstSlot(); i != null; i = oppositeEdges
                        .succ(i)) {
                    if (this == (SweepNode) i.getValue())
                        i.setValue(after_edge);
                }
            }
    }

    /**
     * Adds an EdgeEndpoint built from the parameters to the segments of this
     * node, keeping the segments sorted by coordinate. If there is no segment
     * yet (segments == null) then a new EdgeList is initialized. Coordinates
     * outside the main extent of the node are ignored.
     * @param e the edge from which you extract the EdgeEndpoint
     * @param coord the coordinate of the bendpoint (e.g. of the edge's endpoint)
     * @param o the side of the node that coord is on
     * @param isSource the flag that needs to be associated with the EdgeEndpoint
     *              which is going to be added in the collection
     */
    public void addSegment(Arc e, double coord, byte o, boolean isSource) {
        boolean stop3;
        // The range check is inclusive, so endpoints exactly at startMain() or endMain() are kept.
        if ((coord < this.startMain()) || (coord > this.endMain()))
            return;
        EdgeEndpoint se = null;
        if (segments != null) {
            stop3 = false;
            Slot i = segments.firstSlot();
            while ((i != null) && !stop3) {
                // Using <= skips entries with an equal coordinate, so a new endpoint goes after
                // existing ones at the same coordinate. For example, adding 3 to coordinates 1, 3,
                // 5 gives 1, 3, 3(new), 5.
                if (((EdgeEndpoint) i.getValue()).coord <= coord) {
                    i = segments.succ(i);
                    continue;
                }
                se = new EdgeEndpoint(e, coord, o, isSource);
                i = segments.insertBefore(se, i);
                stop3 = true;
            }
            // No larger coordinate was found, so the endpoint belongs at the tail.
            if (!stop3) {
                se = new EdgeEndpoint(e, coord, o, isSource);
                segments.add(se);
            }
        } else {
            segments = new EdgeList();
            se = new EdgeEndpoint(e, coord, o, isSource);
            segments.add(se);
        }
    }

    /**
     * Inserts the given endpoint object itself, in ascending coordinate order, and ignores
     * coordinates outside startMain()..endMain(). An entry equal to an existing one in coordinate,
     * edge and end side is not added again.
     */
    public void insertSegment(EdgeEndpoint endpoint) {
        boolean stop;

        if ((endpoint.coord < this.startMain())
                || (endpoint.coord > this.endMain()))
            return;
        if (segments == null) {
            segments = new EdgeList();
            segments.add(endpoint);
            return;
        }
        stop = false;
        Slot i = segments.firstSlot();
        while ((i != null) && !stop) {
            EdgeEndpoint se = (EdgeEndpoint) i.getValue();
            if (se.coord < endpoint.coord) {
                i = segments.succ(i);
                continue;
            }
            // Insertion happens before the first strictly larger coordinate. Ties therefore land
            // after every existing entry at the same coordinate.
            if (se.coord > endpoint.coord) {
                i = segments.insertBefore(endpoint, i);
                stop = true;
                continue;
            }
            // Same coordinate, same edge and same end side counts as already present, so the
            // endpoint is dropped.
            if ((se.edge == endpoint.edge)
                    && (se.sourceEnd == endpoint.sourceEnd)) {
                stop = true;
                continue;
            }
            i = segments.succ(i);
        }
        // Reached when every remaining coordinate is smaller or equal and no duplicate was found.
        if (!stop)
            segments.add(endpoint);
    }

    /**
     * Removes the first EdgeEndpoint which matches the parameters from the collection 
     * of EdgeEndpoints associated with the node.
     * @param edge the edge corresponding to the EdgeEndpoint we want to remove
     * @param outc the coordinate of that EdgeEndpoint
     * @param isSource the flag associated with that EdgeEndpoint (for distinguishing
     *              between EdgeEndpoints belonging to the same edge but also with
     *              coordinates equal but associated with opposite sides of the node) 
     */
    public void removeSegment(Arc edge, double outc, boolean isSource) {
        if (segments == null)
            return;
        boolean stop3 = false;
        for (PathIterator i = segments.cursor(); i.hasCurrent() && !stop3; i
                .next()) {
            EdgeEndpoint se = (EdgeEndpoint) i.getCurrent();
            // The coordinate is compared with exact double equality, so the caller must pass the
            // same value that was stored.
            if ((edge == se.edge) && (outc == se.coord)
                    && (isSource == se.sourceEnd)) {
                segments.remove(i);
                stop3 = true;
            }
        }
    }

    /**
     * Removes the EdgeEndpoint e from the collection of segments of the current node.
     * @param e the EdgeEndpoint that is going to be removed
     */
    public void removeSegmentEntry(EdgeEndpoint e) {
        if (segments == null)
            return;
        boolean stop3 = false;
        for (PathIterator i = segments.cursor(); i.hasCurrent() && !stop3; i
                .next()) {
            EdgeEndpoint se = (EdgeEndpoint) i.getCurrent();
            // Matches by identity, not by field values, and removes at most one entry.
            if (e == se) {
                segments.remove(i);
                stop3 = true;
            }
        }
    }

    /**
     * Resets the minimum or maximum value of this node based on the startMain
     * or endMain method
     * @param up the flag which tells us if the minimum (true) or the maximum
     *           (false) is reset
     */
    public void resetBounds(boolean up) {
        if (up) {
            minimum = this.startMain();
            return;
        }
        maximum = this.endMain();
    }
}
