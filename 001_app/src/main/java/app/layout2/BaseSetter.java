package app.layout2;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;

/**
 * Reads an attribute of the builder's source graph for the builder's own nodes and edges: each key
 * is mapped to the source element it mirrors. Keys that map to <code>null</code> read as null,
 * false or zero.
 */
class BaseSetter implements Attributes {
    private final GraphModelBuilder builder;
    private final Attributes source;

    BaseSetter(GraphModelBuilder builder, Attributes source) {
        this.builder = builder;
        this.source = source;
    }

    /**
     * The source element a model node or edge mirrors; any other key is passed on as it is.
     */
    Object mapKey(Object key) {
        if (key instanceof Node)
            return GraphModelBuilder.nodeTargetsOf(builder).get(key);
        if (key instanceof Arc)
            return GraphModelBuilder.edgeTargetsOf(builder).get(key);
        return key;
    }

    public Object get(Object key) {
        Object mk = mapKey(key);
        return mk == null ? null : source.get(mk);
    }

    public int getInt(Object key) {
        Object mk = mapKey(key);
        return mk == null ? 0 : source.getInt(mk);
    }

    public double getDouble(Object key) {
        Object mk = mapKey(key);
        return mk == null ? 0 : source.getDouble(mk);
    }

    public boolean getBool(Object key) {
        Object mk = mapKey(key);
        return mk != null && source.getBool(mk);
    }
}
