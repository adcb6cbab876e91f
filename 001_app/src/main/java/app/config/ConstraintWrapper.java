package app.config;

import app.graph.Arc;
import app.graph.Attributes;

/**
 * Makes attribute maps that answer the same value for every key.
 */
public final class ConstraintWrapper {
    private ConstraintWrapper() {
    }

    public static Attributes constant(Object value) {
        return new ConstantValue(value);
    }

    public static Attributes wrap(Object value) {
        return constant(value);
    }

    public static Attributes of(Object value) {
        return constant(value);
    }

    /** For an edge, the nodes' value of its source (e.g. whether the source is selected). */
    public static Attributes forSource(Attributes nodes) {
        return new EndValue(nodes, true);
    }

    /** For an edge, the nodes' value of its target. */
    public static Attributes forTarget(Attributes nodes) {
        return new EndValue(nodes, false);
    }

    private static final class EndValue implements Attributes {
        private final Attributes nodes;
        private final boolean source;

        EndValue(Attributes nodes, boolean source) {
            this.nodes = nodes;
            this.source = source;
        }

        private Object end(Object edge) {
            return source ? ((Arc) edge).getSource() : ((Arc) edge).getTarget();
        }

        public Object get(Object key) {
            return nodes.get(end(key));
        }

        public int getInt(Object key) {
            return nodes.getInt(end(key));
        }

        public double getDouble(Object key) {
            return nodes.getDouble(end(key));
        }

        public boolean getBool(Object key) {
            return nodes.getBool(end(key));
        }
    }
}
