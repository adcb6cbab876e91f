package layout.ports.placement;

import app.graph.Attributes;

/**
 * The port slots at the arcs' targets seen in a layout's orientation, as {@link Context} sees the
 * sources'.
 */
class EndContext extends Context {
  EndContext(Attributes data, byte orientation, int phaseIndex) {
    super(data, orientation, phaseIndex);
  }
}
