/*
 * Supplies an ItemAction whose apply returns at once without touching the graph or the node.
 */
package layout.balanced;

import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout.tree.ItemAction;

class NoopNodeHandler implements ItemAction {
    private final PortHandlerOwner owner;

    NoopNodeHandler(PortHandlerOwner owner) {
        this.owner = owner;
    }

    public void apply(LayoutGraph graph, Node node) {
    }
}
