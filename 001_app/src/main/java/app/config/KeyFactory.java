package app.config;

import app.graph.Attributes;
import app.graph.IntMap;

/**
 * Node values that belong to the nodes a layout creates as well: a layout that lets one new node
 * stand for several reads their common value and sets it for the new node in the value map.
 */
public interface KeyFactory extends Attributes {
    IntMap getValueMap();
}
