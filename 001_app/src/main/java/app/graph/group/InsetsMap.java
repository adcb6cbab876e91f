/*
 * Maps each Node key to its insets. get casts the key to Node and asks the subclass's
 * computeInsets. When that returns null, get substitutes insets of 15 on all four sides.
 */
package app.graph.group;

import app.config.AbstractFilter;
import app.graph.Node;
import app.overlay.EditableValue;
import app.geom.DoubleInsets;

abstract class InsetsMap extends AbstractFilter {
    final EditableValue graph;
    final DoubleInsets defaultInsets;

    InsetsMap(EditableValue graph) {
        this.graph = graph;
        this.defaultInsets = new DoubleInsets(15.0D, 15.0D, 15.0D, 15.0D);
    }

    public Object get(Object key) {
        DoubleInsets insets = this.computeInsets(this.graph, (Node) key);
        return insets == null ? this.defaultInsets : insets;
    }

    abstract DoubleInsets computeInsets(EditableValue graph, Node node);
}
