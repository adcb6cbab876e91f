package app.layout2;

import app.graph.IntMap;

/**
 * Assigns nodes of a graph to layers.
 */
public interface LayerAssigner {
   /**
    * Assign every relevant node to a layer.
    * @param graph the graph to layer
    * @param layers mapping from nodes in the graph to integers
    * that will represent the actual layers.
    */
  void assignLayers(LayoutGraph graph, IntMap layers);
}
