package app.graph.route2;

/**
 * The layering step of the partition layout, with the keys under which the graph carries the
 * edge order and the selection.
 */
class Layer {
    static final Object ORDER_KEY = "app.graph.route2.Layer.ORDER_KEY";
    static final Object SELECTION_KEY = "app.graph.route2.Layer.SELECTION_KEY";
}
