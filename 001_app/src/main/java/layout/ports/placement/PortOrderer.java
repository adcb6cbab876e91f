package layout.ports.placement;

/**
 * Orders port candidates in one dimension at one layer.
 */
interface PortOrderer {
  byte getDimension();

  int getLayerIndex();
}
