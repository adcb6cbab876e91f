package app.config;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;

/**
 * A node map that a layout step registers on a graph under a key while it runs: {@link #acquire()}
 * registers it (once) and hands it out, {@link #get(Object)} reads it, and {@link #release()}
 * puts back what the graph held under the key before.
 */
public class IntMapPool {
    private final Graph graph;
    private final Object key;
    private IntMap map;
    private Attributes previous;

    private IntMapPool(Graph graph, Object key) {
        this.graph = graph;
        this.key = key;
    }

    public static IntMapPool of(Graph graph, Object key) {
        return new IntMapPool(graph, key);
    }

    public Object acquire() {
        if (map == null) {
            previous = graph.getAttribute(key);
            map = IntMaps.newMap();
            graph.setAttribute(key, map);
        }
        return map;
    }

    /** The value the map holds for the node, null before the map was acquired. */
    public Object get(Object node) {
        return map == null ? null : map.get(node);
    }

    public void release() {
        if (map == null)
            return;
        if (previous == null)
            graph.removeAttribute(key);
        else
            graph.setAttribute(key, previous);
        map = null;
        previous = null;
    }
}
