/*
 * String keys for creation properties such as group or folder status, node layout, realizer, edge
 * directedness, node id and ports. Each constant holds a distinct string, so entries keyed by
 * different constants never overwrite one another.
 */
package io.graphml.input;

public interface PropertyKeys {
    String IS_GROUP_NODE    = "y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE";
    String IS_FOLDER_NODE   = "y.io.graphml.input.CreationPropertyKeys.IS_FOLDER_NODE";
    String NODE_LAYOUT      = "y.io.graphml.input.CreationPropertyKeys.NODE_LAYOUT";
    String REALIZER         = "y.io.graphml.input.CreationPropertyKeys.REALIZER";
    String EDGE_DIRECTEDNESS= "y.io.graphml.input.CreationPropertyKeys.EDGE_DIRECTEDNESS";
    String NODE_ID          = "y.io.graphml.input.CreationPropertyKeys.NODE_ID";
    String NODE_PORTS       = "y.io.graphml.input.CreationPropertyKeys.NODE_PORTS";
    String SOURCE_PORT      = "y.io.graphml.input.CreationPropertyKeys.SOURCE_PORT";
    String TARGET_PORT      = "y.io.graphml.input.CreationPropertyKeys.TARGET_PORT";
}
