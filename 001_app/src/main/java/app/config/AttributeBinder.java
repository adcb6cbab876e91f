package app.config;

import java.util.ArrayList;
import java.util.List;

import app.graph.Attributes;
import app.graph.Graph;

/**
 * Binds data to the attributes of a graph for a while: unbind removes what it bound and puts back
 * what the graph held before.
 */
public class AttributeBinder {
    private final Graph graph;
    private final List keys = new ArrayList();
    private final List previous = new ArrayList();

    public AttributeBinder(Graph graph) {
        this.graph = graph;
    }

    /**
     * Binds the value: Attributes as they are, anything else as a constant.
     */
    public void bind(Object key, Object value) {
        keys.add(key);
        previous.add(graph.getAttribute(key));
        graph.setAttribute(key, value instanceof Attributes ? (Attributes) value : ConstraintWrapper.constant(value));
    }

    public void unbind() {
        for (int i = keys.size() - 1; i >= 0; i--) {
            graph.removeAttribute(keys.get(i));
            if (previous.get(i) != null)
                graph.setAttribute(keys.get(i), (Attributes) previous.get(i));
        }
        keys.clear();
        previous.clear();
    }
}
