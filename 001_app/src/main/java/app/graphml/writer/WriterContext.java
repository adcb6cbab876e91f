/*
 * Root Context for one write call. It holds the owning GraphMLWriter, the XmlWriter and the graph,
 * and answers lookup, resolve and dispatch by delegating to the owner's properties, registered
 * instances, listener registry and serialize method.
 */
package app.graphml.writer;

import app.graph.Graph;
import java.util.ArrayList;
import java.util.Collection;

class WriterContext implements Context {
    private final GraphMLWriter owner;
    private XmlWriter writer;
    private Graph graph;
    private Collection children;

    public WriterContext(GraphMLWriter graphMLWriter, XmlWriter writer) {
        this.owner = graphMLWriter;
        this.children = new ArrayList(1);
        this.writer = writer;
        // Seeds children with a single null, so the collection's size starts at one.
        children.add(null);
    }

    public Object resolve(Class clazz) {
        // The class loaded by name is cached in a static field on first use. A request for that
        // class returns the owner's listener registry; every other class goes to the instances
        // registered through registerInstance.
        if (clazz == (GraphMLWriter.compositeListenerClass == null
                ? (GraphMLWriter.compositeListenerClass = GraphMLWriter.loadClass("z.w.g.w.f"))
                : GraphMLWriter.compositeListenerClass)) {
            return GraphMLWriter.handlerOf(this.owner);
        }
        return this.owner.resolveInstance(clazz);
    }

    public Collection getChildren() {
        return children;
    }

    public Object getRootValue() {
        return null;
    }

    public ListenerRegistry getListenerRegistry() {
        return GraphMLWriter.handlerOf(this.owner);
    }

    public XmlWriter getWriter() {
        return writer;
    }

    public Graph getScope() {
        return graph;
    }

    void setGraph(Graph value) {
        this.graph = value;
    }

    public Object lookup(Object key) {
        return this.owner.getProperty(key);
    }

    public void dispatch(Object value) throws WriteException {
        // Passes no request type; serialize throws XmlWriteFailure if no binding listener consumes
        // the event.
        dispatch(this, value, null);
    }

    public void dispatch(Context context, Object value, Class requestType) throws WriteException {
        this.owner.serialize(context, value, requestType);
    }

}
