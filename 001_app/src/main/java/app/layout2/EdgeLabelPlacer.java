package app.layout2;

import app.graph.Attributes;

/**
 * Places labels of a graph.
 */
public interface EdgeLabelPlacer {
  void placeLabels(Config graph, Attributes currentLayout, Attributes preferredPlacement);
}
