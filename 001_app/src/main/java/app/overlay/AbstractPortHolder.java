/*
 * Element set that owns a GraphDelegate built from the constructor's arguments and forwards graph
 * access and node and edge copy and restore calls to it. reset resets the inherited state first
 * and then the delegate, keeping both in step.
 */
package app.overlay;

import app.config.CopyFactory;
import app.graph.Arc;
import app.graph.Node;

abstract class AbstractPortHolder extends TypedElementSet {
    final GraphDelegate delegate;

    AbstractPortHolder(EditableValue table, CopyFactory curFactory, EditableValue view) {
        super((byte) 2);
        delegate=new GraphDelegate(table, curFactory, view);
    }

    public EditableValue getGraph() {
        return this.delegate.graph;
    }

    public EditableValue getLayoutGraph() {
        return this.delegate.layoutGraph;
    }

    public Node copyNode(Node row) {
        return delegate.copyNode(row);
    }

    public Node restoreNode(Node row) {
        return delegate.restoreNode(row);
    }

    public Arc copyEdge(Arc run) {
        return delegate.copyEdge(run);
    }

    public Arc restoreEdge(Arc run) {
        return delegate.restoreEdge(run);
    }

    void reset(EditableValue graph) {
        super.reset(graph);
        this.delegate.reset();
    }
}
