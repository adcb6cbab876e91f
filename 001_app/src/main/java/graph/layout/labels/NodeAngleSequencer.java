package graph.layout.labels;

import app.geom.Geometry;

import app.config.ArraySorter;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.CursorFactory;
import app.geom.Distance;

/**
 * Orders the nodes of a LayoutGraph by the angle of their centers around a
 * pivot point. The pivot point is set with the setPivot() method.
 * @see NodeAngleSequencer#setPivot
 */
class NodeAngleSequencer implements CursorFactory {
    /**
     * The pivot object is stored as given and returned as is, so changing it later affects every
     * cursor created afterwards.
     */
    private Distance pivot;
    private final Flags flags;
    
    /**
     * Creates a new node sequencer with a default pivot point.
     */
    
    NodeAngleSequencer(Flags flags) {
        
        this.flags = flags;
        pivot = new Distance();
    }
    
    /**
     * Returns the point used to compute the angle-based node ordering.
     *
     * @return the reference point as a Distance object
     * @see #setPivot
     */
    
    public Distance getPivot() {
        
        return pivot;
    }
    
    /**
     * Sets the reference point that is used to compute the angle of each node.
     * The angle of a node is defined by the line connecting the center
     * of the node and the reference point.
     * @param pivot the center point as a Distance object
     * @see #getPivot
     */
    
    public void setPivot(Distance pivot) {
        
        this.pivot = pivot;
    }
    
    /**
     * Returns a NodeIterator for the node sequence of the given LayoutGraph, ordered by
     * the normalized angle of each node around the pivot point, relative to the root angle.
     * The angles live in a node map of the graph, given back once the nodes are sorted.
     * @param graph the given LayoutGraph instance or a subclass
     * @return a NodeIterator for the given graph
     * @throws IllegalArgumentException if the graph is no LayoutGraph
     */

    public NodeIterator createCursor(Graph graph) {
        
        // Node centers and the angle map used below exist only on a LayoutGraph.
        if(!(graph instanceof LayoutGraph))
            throw new IllegalArgumentException("This sequencer only works for LayoutGraphs");
        
        LayoutGraph lgraph = (LayoutGraph) graph;
        // The sequence comes from its own cursor, so the loop below can walk a second one over the
        // same nodes.
        Bundle seq = new Bundle(lgraph.nodeCursor());
        IntMap locals = lgraph.createNodeMap();
        
        double px = pivot.getX();
        double py = pivot.getY();
        
        // determine the angle of each node around the pivot
        NodeIterator n = lgraph.nodeCursor();
        while(n.hasNext()) {
            
            Node c = n.getFirst();
            double dx = lgraph.getCenterX(c) - px;
            double dy = lgraph.getCenterY(c) - py;
            // atan2 gives radians in (-π, π] from the positive x axis. Subtracting the root angle
            // of flags makes a node lying at the root angle start at 0.
            double alpha = Math.atan2(dy, dx) - Flags.getRootAngle(flags);
            alpha = Geometry.normalizeAngle(alpha);
            
            // The angle map is the sort key below.
            locals.setDouble(c, alpha);
            n.next();
        }
        
        seq.sort((a, b) -> Double.compare(locals.getDouble(a), locals.getDouble(b)));
        lgraph.disposeNodeMap(locals);
        return seq.newCursor();
    }
}
