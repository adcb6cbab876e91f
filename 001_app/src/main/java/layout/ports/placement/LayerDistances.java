package layout.ports.placement;

/**
 * The layers of one component as {@link BusLayerPacker} packs them: the layers, and for each its
 * length (the room it takes along the layering) and its extent (the width of its nodes).
 */
interface LayerDistances {
  Rows getRows();

  /** One pair per layer: its length, then its extent. */
  double[][] getExtents();
}
