package app.layout2;

/**
 * An end place that is ordered along a layer: once placed, its position and its offset in a dimension at a layer.
 */
public interface PortCandidate {
  boolean isPlaced();

  double getPosition(byte dim, int layer);

  double getOffset(byte dim, int layer);
}
