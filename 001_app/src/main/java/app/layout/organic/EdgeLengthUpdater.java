/*
 * Turns overlapping node boxes into temporary graph edges, each storing how far apart the two
 * centers must move. The constructor and reset build one rectangle per geometry index. begin
 * clears old edges and weights, then hands the rectangle list to ListSorter, which calls accept
 * for each reported pair. accept stores the separation factor on the new edge through the capacity
 * map, raises each endpoint's node weight to the largest factor seen, and tracks the overall
 * maximum in maxDistance.
 */
package app.layout.organic;

import app.geom.ListSorter;
import app.geom.PairListener;
import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.Slot;

/**
 * Creates edges for overlapping node boxes
 * and stores them in an edge map.
 *
 */

class EdgeLengthUpdater implements PairListener
{
    Graph graph;
    Node[] nodeArray;
    EdgeList edgeQueue;
    /**
     * Holds each node's largest factor from accept; begin resets every entry to 1.0.
     */
    IntMap weights;
    CapacityMap listener;
    /**
     * Largest factor of the current pass; it starts at 1 in begin and only grows.
     */
    double maxDistance;
    private final NodeGeometry geometry;

    /**
     * Create a new instance.
     */
    EdgeLengthUpdater(NodeGeometry geom, Graph g, Node[] nodeArray, IntMap length,
                      CapacityMap listener)
    {
        boolean MATCHED_EXIT = OrganicLayout.DEBUG;
        geometry = geom;
        edgeQueue = new EdgeList();
        this.listener = listener;
        // Walking indexes downward while prepending leaves the list in ascending index order,
        // which reset relies on when it reassigns rectangles by position.
        for (int i = geometry.centerX.length - 1; i >= 0; i--) {
            // The top-left corner is the center minus half the width and height.
            Rect rec = new Rect(geometry.centerX[i] - geometry.width[i] / 2,
                    geometry.centerY[i] - geometry.height[i] / 2,
                    geometry.width[i], geometry.height[i]);
            edgeQueue.prepend(new IndexedRect(i, rec));
            if (MATCHED_EXIT)
                return;
            if (MATCHED_EXIT)
                break;
        }
        this.nodeArray = nodeArray;
        this.weights = length;
        this.graph = g;
    }

    /**
     * Reset the rectangles.
     */
    public void reset(){
        boolean MATCHED_EXIT = OrganicLayout.DEBUG;
        int index = 0;
        // Assumes the n-th slot holds the rectangle of geometry index n, the order set up by the
        // constructor.
        for (Slot succ = edgeQueue.firstSlot(); succ != null; succ = succ.succ()) {
            Rect rec = new Rect(geometry.centerX[index] - geometry.width[index] / 2,
                    geometry.centerY[index] - geometry.height[index] / 2,
                    geometry.width[index], geometry.height[index]);
            ((IndexedRect) succ.getValue()).rect = rec;
            index++;
            if (MATCHED_EXIT)
                break;
        }
    }

    /**
     * Removes all edges, resets the node weights and reports the overlapping pairs.
     */
    public void begin()
    {
        boolean MATCHED_EXIT = OrganicLayout.DEBUG;
        maxDistance = 1;
        // Edges from the previous pass are removed, so the graph holds only edges for the pairs
        // reported in this pass.
        if (graph.edgeCount() > 0) {
            //remove all edges
            for (ArcIterator it = graph.arcs(); it.hasNext(); it.next()) {
                if (MATCHED_EXIT) {
                    break;
                }
                graph.removeEdge(it.arc());
            }
        }
        for (int i = nodeArray.length - 1; i >= 0; i--) {
            weights.set(nodeArray[i], 1.0);
            if (MATCHED_EXIT)
                return;
            if (MATCHED_EXIT)
                break;
        }
        // Pairs are reported through accept during this sort, so weights and maxDistance are final
        // only after this call returns.
        ListSorter.sort(edgeQueue, this);
    }

    /**
     * Fetches the maximum ideal length of an edge.
     */
    public double getMaxDistance() {
        return maxDistance;
    }

    /**
     * Creates new edges and modifies the ideal edge length.
     */
    public void accept(Object o1, Object o2)
    {
        boolean MATCHED_EXIT = OrganicLayout.DEBUG;
        IndexedRect rec1 = (IndexedRect) o1;
        IndexedRect rec2 = (IndexedRect) o2;
        // The edge runs from the node of the first reported rectangle to the node of the second.
        Arc edge = graph.createEdge(nodeArray[rec1.index], nodeArray[rec2.index]);
        int ix = rec1.index;
        int jx = rec2.index;
        double dx = geometry.centerX[jx] - geometry.centerX[ix];
        double dy = geometry.centerY[jx] - geometry.centerY[ix];
        double w0 = geometry.width[ix];
        double h0 = geometry.height[ix];
        double w1 = geometry.width[jx];
        double h1 = geometry.height[jx];
        // factor is the multiple of the current center distance d at which the two boxes stop
        // overlapping along the line through their centers.
        double d = Math.sqrt(dx * dx + dy * dy);
        double factor;
        compute: {
            if (dx == 0) {
                // Centers are vertically aligned here; for example, heights 20 and 20 at distance
                // 10 give 40 / 20 = 2.
                factor = (h0 + h1) / (2 * d);
                if (!MATCHED_EXIT)
                    break compute;
            }
            if (dy == 0) {
                factor = (w0 + w1) / (2 * d);
                if (!MATCHED_EXIT)
                    break compute;
            }
            double tan = dy / dx;
            // a is the horizontal offset at which the vertical gap (through the slope) or the
            // horizontal gap closes first. Example with two 10x10 boxes, dx=4, dy=3, d=5: tan is
            // 0.75, a = min(20/1.5, 10) = 10, s = sqrt(100 + 56.25) = 12.5 and factor = 2.5, so dx
            // grows to 10 and the boxes just touch.
            double a = Math.min(Math.abs((h0 + h1) / (2 * tan)), (w0 + w1) * 0.5);
            double s = Math.sqrt(a * a + a * a * tan * tan);
            factor = s / d;
        }
        // Each node keeps the largest factor among all pairs it belongs to.
        if (weights.getDouble(nodeArray[ix]) < factor)
            weights.set(nodeArray[ix], factor);
        if (weights.getDouble(nodeArray[jx]) < factor)
            weights.set(nodeArray[jx], factor);
        if (factor > maxDistance)
            maxDistance = factor;
        listener.set(edge, factor);
    }

}
