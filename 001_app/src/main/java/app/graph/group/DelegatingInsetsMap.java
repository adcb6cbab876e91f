/*
 * Supplies per-node insets by asking the GroupStateManager for them. When the manager returns
 * null, InsetsMap.get substitutes its default insets.
 */
package app.graph.group;

import app.graph.Node;
import app.overlay.EditableValue;
import app.geom.DoubleInsets;

class DelegatingInsetsMap extends InsetsMap {
    private final GroupStateManager manager;

    DelegatingInsetsMap(GroupStateManager manager, EditableValue graph) {
        super(graph);
        this.manager = manager;
    }

    DoubleInsets computeInsets(EditableValue graph, Node node) {
        return this.manager.getNodeInsets(graph, node);
    }
}
