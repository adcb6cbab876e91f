package layout.ports.placement;

import app.graph.EdgeList;

/** 
 * List that also carries a double value.
 */
class DoubleData extends EdgeList {
  /**
   * Set directly by callers; it starts at 0.0 until assigned.
   */
  double value;
}
