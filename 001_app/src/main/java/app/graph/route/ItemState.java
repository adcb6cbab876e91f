package app.graph.route;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.SweepItem;

/**
 * Descriptor for a graph item in the sweep. Encapsulates access to the
 * graph structure and the layout information from the sweep. The
 * descriptor also keeps a validity flag.
 */
class ItemState {
    /** The corresponding graph element. */
    private Arc element;

    /** The layout information for the sweep. */
    private SweepItem layoutInfo;

    /** The graph structure information for the sweep. */
    private Node graphInfo;

    /** The payload associated with the item. */
    private final Object payload;

    /** A flag for valid items. */
    private boolean valid;

    /**
     * Creates a new item descriptor for the specified arguments.
     * @param edge the corresponding graph element
     * @param sweepInfo the layout information for the sweep
     * @param node the graph structure information for the sweep
     * @param item the item to use in the sweep
     */
    ItemState(Arc edge,
                            SweepItem sweepInfo,
                            Node node, Object item) {
        this.element = edge;
        this.layoutInfo = sweepInfo;
        this.graphInfo = node;
        this.payload = item;
        // Items start valid; only setValid changes this.
        this.valid = true;
    }

    /**
     * Returns the item that is to be used in the sweep processing.
     * @return the associated payload for this descriptor
     */
    Object getPayload() {
        return payload;
    }

    /**
     * Returns the validity flag.
     * @return true if the item is valid
     */
    boolean isValid() {
        return valid;
    }

    /**
     * Sets the validity flag.
     * @param value the new value for the validity of the item
     */
    void setValid(final boolean value) {
        valid = value;
    }

    /**
     * Returns the graph element of this descriptor.
     * @return the corresponding element in the graph
     */
    Arc getElement() {
        return element;
    }

    /**
     * Returns the layout information for this descriptor.
     * @return the layout information for the sweep
     */
    SweepItem getLayoutInfo() {
        return layoutInfo;
    }

    /**
     * Returns the structural information for this descriptor.
     * @return the graph structure information for the sweep
     */
    Node getGraphInfo() {
        return graphInfo;
    }

    /**
     * Returns the fixed flag of the layout information.
     * @return true if the item is fixed
     */
    boolean isFixed() {
        // Delegates every call, so a null layoutInfo fails here.
        return layoutInfo.isFixed();
    }
}
