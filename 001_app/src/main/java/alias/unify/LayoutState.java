package alias.unify;

import java.util.HashMap;
import java.util.Map;

import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Arc;
import app.graph.Node;
import app.config.IntMaps;
import app.layout3.EdgeSegment;
import app.layout3.OrthogonalEmbedding;
import app.layout3.FaceCursor;
import app.graph.model.TreeBuilder;

/**
 * Builds a copy graph with one node per figure and keeps the mappings between
 * the copy and the current graph.
 */
public class LayoutState {

    /** The layout state the copy is built from. */
    protected PointsToState layout;

    /** The current graph. */
    protected Graph graph;

    /** The copy graph. */
    protected Graph tempGraph;

    /** The partition of the layout state. */
    protected TreeBuilder rankings;

    /** Maps edges in [tempGraph] to their originals. */
    private CapacityMap reverseMap;

    /** Maps original edges to their copies in [tempGraph]. */
    private CapacityMap forwardMap;

    /** Maps figures to their nodes in [tempGraph]. */
    private Map nodeMap;

    /** Maps nodes in [tempGraph] to their figures. */
    private IntMap markers;

    /** Weights of the edges in [tempGraph]. */
    private CapacityMap weights;

    /**
     * Creates the copy graph and its maps.
     */
    public LayoutState(PointsToState layout) {
        this.layout = layout;
        graph = this.layout.getGraph();
        rankings = this.layout.getPartition();
        tempGraph = new Graph();
        reverseMap = tempGraph.newCapacityMap();
        // This map is keyed by edges of the current graph, so reset disposes it through graph
        // rather than tempGraph.
        forwardMap = graph.newCapacityMap();
        nodeMap = new HashMap();
        markers = tempGraph.createIntMap();
        weights = tempGraph.newCapacityMap();
    }

    /**
     * Releases the maps and clears the copy graph.
     */
    public void reset() {
        tempGraph.disposeMap(reverseMap);
        graph.disposeMap(forwardMap);
        nodeMap.clear();
        tempGraph.disposeIntMap(markers);
        tempGraph.disposeMap(weights);
        tempGraph.clear();
    }

    /**
     * Retrieves an edge's origin.
     */
    public Arc getOriginal(Arc ax) {
        Arc original = (Arc) reverseMap.get(ax);
        return original;
    }

    /**
     * Retrieves the edge corresponding to the parameter.
     */
    public Arc getCopy(Arc ax) {
        Arc copy = (Arc) forwardMap.get(ax);
        return copy;
    }

    /**
     * Retrieves the node corresponding to a particular figure.
     */
    public Node getNodeFor(EdgeSegment figure) {
        return (Node) nodeMap.get(figure);
    }

    /**
     * Retrieves the figure corresponding to a node of the copy graph.
     */
    public EdgeSegment getFigureFor(Node edge) {
        return (EdgeSegment) markers.get(edge);
    }

    /**
     * Reports the weight assigned to an edge, 1 if it has none.
     */
    public int getWeight(Arc ax) {
        // A missing weight reads as 1. Weights stored by build may be any int, including 0.
        if (weights.get(ax) == null) {
            return 1;
        } else {
            return weights.getInt(ax);
        }
    }

    /**
     * Records an edge and its copy.
     */
    protected void mapCopy(Arc ax, Arc duplicate) {
        // Both directions are recorded together so that getOriginal and getCopy stay inverse to
        // each other.
        reverseMap.set(duplicate, ax);
        forwardMap.set(ax, duplicate);
    }

    /**
     * Records a figure and its node.
     */
    protected void mapFigure(EdgeSegment figure, Node node) {
        nodeMap.put(figure, node);
        markers.set(node, figure);
    }

    /**
     * Builds the copy graph: one node per figure and one edge per edge of a figure.
     */
    public void build() {
        boolean toggle = PointsToState.toggle;
        tempGraph.clear();
        nodeMap.clear();
        layout.registerListener();
        OrthogonalEmbedding nodeInfo = this.layout.getSolver();
        FaceCursor cursor = this.layout.getWorklist();
        // The first pass creates a node for every figure. This lets the second pass look up the
        // node of any target figure.
        for (; ; ) {
            if (cursor.hasNext()) {
                EdgeSegment figure = cursor.getCurrent();
                Node node = tempGraph.createNode();
                mapFigure(figure, node);
                cursor.next();
                if (toggle) break;
                if (!toggle) continue;
            }
            // Rewinds the cursor
            cursor = this.layout.getWorklist();
            break;
        }
        while (cursor.hasNext()) {
            EdgeSegment figure = cursor.getCurrent();
            Node node0 = getNodeFor(figure);
            ArcIterator cursor2 = figure.edgeIterator();
            for (; ; ) {
                if (cursor2.hasNext()) {
                    Arc ax = cursor2.getNode();
                    // The copy edge points to the figure owning the representative edge, not the
                    // figure owning the edge itself.
                    Arc ay = this.layout.getRepresentative(ax);
                    int lastIn = nodeInfo.getCost(ax);
                    EdgeSegment figure2 = this.layout.findEdge(ay);
                    Node node2 = getNodeFor(figure2);
                    Arc ax2 = tempGraph.createEdge(node0, node2);
                    // The copy edge's weight is the solver's lastIn value for the original edge.
                    weights.setInt(ax2, lastIn);
                    mapCopy(ax, ax2);
                    cursor2.next();
                    if (toggle) break;
                    if (!toggle) continue;
                }
                cursor.next();
                break;
            }
            if (toggle) return;
        }
    }
}
