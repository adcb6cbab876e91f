package app.graph.group;

import java.util.HashMap;
import java.util.Map;

import app.graph.Node;

/** The nodes an edge really connects where it is drawn between folder or group nodes. */
final class EdgeEnds implements TokenStream {
    private final Node source;
    private final Node target;
    private final Map properties = new HashMap();

    EdgeEnds(Node source, Node target) {
        this.source = source;
        this.target = target;
    }

    public Node getSource() {
        return source;
    }

    public Node getTarget() {
        return target;
    }

    Node getFirst() {
        return source;
    }

    Node getSecond() {
        return target;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public Object lookup(String key) {
        return properties.get(key);
    }

    public Object bind(String key, Object value) {
        return properties.put(key, value);
    }
}
