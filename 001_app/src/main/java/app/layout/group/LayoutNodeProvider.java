/*
 * Ignores the graph argument and returns a fresh cursor over the Bundle fixed at construction.
 * This gives the label layouter a stable node sequence.
 */
package app.layout.group;

import app.graph.Bundle;
import app.graph.Graph;
import app.graph.NodeIterator;
import app.partition.CursorFactory;

class LayoutNodeProvider implements CursorFactory {

    private final Bundle nodes;

    private final LabelPlacer owner;

    LayoutNodeProvider(LabelPlacer owner, Bundle nodes) {
        this.owner = owner;
        this.nodes = nodes;
    }

    public NodeIterator createCursor(Graph graph) {
        return nodes.newCursor();
    }
}
