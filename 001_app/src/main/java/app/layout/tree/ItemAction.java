package app.layout.tree;

import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * Callback run on a single node within a layout graph.
 */
public interface ItemAction {
    /**
     * <p>perform some action on an item</p>
     *
     * @param context the layout context
     * @param item    the item to act upon
     */
    void apply(LayoutGraph context, Node item);
}
