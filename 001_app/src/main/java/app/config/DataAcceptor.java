package app.config;

import java.util.ArrayList;
import java.util.List;

import app.graph.Attributes;
import app.graph.Graph;

/**
 * Puts graph attributes in place for one run and takes them back afterwards: each accepted map
 * replaces the graph's map under its key until {@link #commit()} puts the old maps back (or
 * removes the key where there was none).
 */
public class DataAcceptor {
    private final Graph graph;
    private final List keys = new ArrayList();
    private final List saved = new ArrayList();

    public DataAcceptor(Graph graph) {
        this.graph = graph;
    }

    public void accept(Object key, Attributes map) {
        keys.add(key);
        saved.add(graph.getAttribute(key));
        graph.setAttribute(key, map);
    }

    public void commit() {
        for (int i = keys.size() - 1; i >= 0; i--) {
            Attributes old = (Attributes) saved.get(i);
            if (old == null)
                graph.removeAttribute(keys.get(i));
            else
                graph.setAttribute(keys.get(i), old);
        }
        keys.clear();
        saved.clear();
    }
}
