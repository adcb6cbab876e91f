package app.layout2;

import app.graph.Attributes;

/**
 * Places labels of a graph.
 */
public interface EdgeLabelPlacer {
  void placeLabels(LayoutGraph graph, Attributes currentLayout, Attributes preferredPlacement);
}
