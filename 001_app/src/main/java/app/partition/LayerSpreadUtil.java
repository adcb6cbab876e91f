package app.partition;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Spreads the nodes of an acyclic graph over layers: every arc runs from a lower to a higher
 * layer, at least its length (1 when no lengths are given) apart, and the weighted sum of the
 * arcs' spans is as small as the network simplex ({@link NetworkSimplex}) gets it within the
 * time given. A graph of several components is spread as one (its components joined by arcs
 * of weight and length 0 to an extra node taken out again); the layers start at 0.
 */
public final class LayerSpreadUtil {
    private LayerSpreadUtil() {
    }

    /**
     * Writes the layers into the map; returns the number of layers (the largest layer plus one).
     */
    public static int spread(Graph graph, IntMap layers, Attributes weights, Attributes lengths) {
        return spread(graph, layers, weights, lengths, Long.MAX_VALUE);
    }

    public static int spread(Graph graph, IntMap layers, Attributes weights, Attributes lengths, long maxDuration) {
        if (graph.nodeCount() == 0)
            return 0;
        Bundle[] components = GraphUtil.connectedComponents(graph);
        Node hub = null;
        CapacityMap w = null, l = null;
        Attributes useWeights = weights, useLengths = lengths;
        java.util.List joins = new java.util.ArrayList();
        if (components.length > 1) {
            hub = graph.createNode();
            for (int i = 0; i < components.length; i++)
                joins.add(graph.createEdge(hub, components[i].getFirst()));
            final java.util.Set joinSet = new java.util.HashSet(joins);
            final Attributes baseWeights = weights, baseLengths = lengths;
            useWeights = new AbstractFilter() {
                public int getInt(Object key) {
                    return joinSet.contains(key) ? 0 : baseWeights == null ? 1 : baseWeights.getInt(key);
                }

                public double getDouble(Object key) {
                    return getInt(key);
                }
            };
            useLengths = new AbstractFilter() {
                public int getInt(Object key) {
                    return joinSet.contains(key) ? 0 : baseLengths == null ? 1 : baseLengths.getInt(key);
                }

                public double getDouble(Object key) {
                    return getInt(key);
                }
            };
        } else if (lengths == null || weights == null) {
            final Attributes baseWeights = weights, baseLengths = lengths;
            useWeights = new AbstractFilter() {
                public int getInt(Object key) {
                    return baseWeights == null ? 1 : baseWeights.getInt(key);
                }
            };
            useLengths = new AbstractFilter() {
                public int getInt(Object key) {
                    return baseLengths == null ? 1 : baseLengths.getInt(key);
                }
            };
        }
        try {
            new NetworkSimplex().solveWithin(graph, layers, useWeights, useLengths, maxDuration);
        } finally {
            if (hub != null) {
                for (int i = 0; i < joins.size(); i++)
                    graph.removeArc((Arc) joins.get(i));
                graph.removeNode(hub);
            }
        }
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            min = Math.min(min, layers.getInt(c.getFirst()));
            max = Math.max(max, layers.getInt(c.getFirst()));
        }
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            layers.setInt(c.getFirst(), layers.getInt(c.getFirst()) - min);
        return max - min + 1;
    }

    /**
     * The layers of the nodes along the arcs the filter lets through with their length (an int
     * per arc; the others are left out), weighted by the priorities; returns the number of
     * layers.
     */
    public static int spreadLayers(Graph graph, IntMap layers, Attributes priorities, Attributes filter) {
        return spread(graph, layers, priorities, filter);
    }
}
