package app.layout.orthogonal.partition;

import app.config.AbstractFilter;
import app.graph.Arc;

/**
 * The edge types of an {@link EdgeChainLayout} as attributes: the int of an arc is its type.
 */
class EdgeChainAttributes extends AbstractFilter {
    private final EdgeChainLayout layout;

    EdgeChainAttributes(EdgeChainLayout layout) {
        this.layout = layout;
    }

    public int getInt(Object key) {
        return key instanceof Arc ? layout.getEdgeType((Arc) key) : 0;
    }

    public Object get(Object key) {
        return Integer.valueOf(getInt(key));
    }
}
