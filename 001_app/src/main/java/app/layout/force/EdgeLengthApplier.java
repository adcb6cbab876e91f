/*
 * Gives each edge whose length is 0 or 50 a new length: its positive value in the attribute under
 * LayoutRegistry.NULL_MARKER if there is one, else the registry's getMaxSpeed value.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;

class EdgeLengthApplier implements Constraint {
  private LayoutRegistry settings;

  EdgeLengthApplier (LayoutRegistry settings) {
    this.settings = settings;
  }

  public void apply (final LayoutContext context, final GraphModel graph) {
    final Attributes markerWeights = graph.getLayoutGraph().getAttributes(LayoutRegistry.NULL_MARKER);

    for (final ArcIterator edges = (graph.getLayoutGraph()).edges(); edges.hasCurrent(); edges.next()) {
      final Arc the_edge = edges.getNode();
      final EdgeLink info = graph.getEdgeInfo(the_edge);
      // unset or default lengths take the configured one
      if (info.getLength() == 0 || info.getLength() == 50) {
        double d = this.settings.getMaxSpeed();

        if (markerWeights != null) {
          final double g = markerWeights.getDouble(the_edge);
          // Zero or negative attribute values fall back to the registry value.
          if (g > 0.0) {
            d = g;
          }
        }

        info.setLength(d);

      }
    }
  }

}
