/*
 * A Layer that also stores a fixed factor, set at construction and read through getFactor.
 */
package layout.ports.placement;

class WeightedLayer extends Layer {
  private final double factor;

  WeightedLayer(EdgeDirection direction, double factor) {
    super(direction);
    this.factor = factor;
  }

  public double getFactor() { return factor; }
}
