package layout.ports.placement;

import app.graph.Bundle;

/**
 * A path of nodes placed into a {@link BlockSpan} as a whole: its nodes, its layers, and for each
 * layer the width and the height it takes.
 */
interface BlockPath {
  Bundle getGroup();

  Rows getRows();

  /** One pair per layer: its width, then its height. */
  double[][] getOffsets();
}
