/*
 * Filter that maps a Node to the first size reported by its cell's size provider, looking the cell
 * up through the EditableValue given at construction.
 */
package app.graph.group;

import app.config.AbstractFilter;
import app.geom.Bounds;
import app.graph.Node;
import app.overlay.EditableValue;
import app.overlay.MinimumSizeProvider;

public class SizeValueAccessor extends AbstractFilter {

    public SizeValueAccessor(EditableValue graph) {
        this.graph = graph;
    }

    public Object get(Object instance) {
        Node node = (Node) instance;
        MinimumSizeProvider comp = graph.cellOf(node).getSizeProvider();

        if (comp != null) {
            return comp.getFirst();
        }
        // The same Bounds object is returned for every node that has no provider.
        return emptySize;
    }

    /* Returned when the node's cell has no size provider. */
    private Bounds emptySize = new Bounds(0.0, 0.0);
    private final EditableValue graph;
}
