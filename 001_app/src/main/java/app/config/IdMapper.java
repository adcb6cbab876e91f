package app.config;

import app.graph.Attributes;
import app.graph.Graph;
import app.graph.IntMap;

/**
 * Lets the nodes a run creates have values under a graph attribute: the values set in the given
 * map are read first, the graph's own map answers for the others, until {@link #flush()} puts the
 * graph's map back.
 */
public class IdMapper extends AbstractFilter {
    private final IntMap added;
    private final Graph graph;
    private final Object key;
    private final Attributes original;

    public IdMapper(IntMap added, Graph graph, Object key) {
        this.added = added;
        this.graph = graph;
        this.key = key;
        this.original = graph.getAttribute(key);
        graph.setAttribute(key, this);
    }


    public Object get(Object item) {
        Object value = added.get(item);
        return value != null || original == null ? value : original.get(item);
    }

    public void flush() {
        if (original == null)
            graph.removeAttribute(key);
        else
            graph.setAttribute(key, original);
    }
}
