package app.layout;

import java.util.List;

/**
 * Interface describing a BPMN container.
 */
public interface BpmnContainer {

    /**
     * Returns the number of items in this container.
     *
     * @return the number of items.
     */
    int size();

    /**
     * Returns the tail item at the specified index from this container.
     *
     * @param index the index of the specified item.
     * @return the tail item.
     */
    GroupNode getTailAt(int index);

    /**
     * Returns the head item of this container.
     *
     * @return the head item.
     */
    GroupNode getHead();

    /**
     * Returns the port item associated with the item at the specified index
     * from this container.
     *
     * @param index the index of the specified item.
     * @return the port item associated with the item at the specified index
     *         from this container.
     */
    GroupNode getPortAt(int index);

    /**
     * Returns a list of the items managed by this container.
     *
     * @return a list containing the items of this container.
     */
    List getItems();
}
