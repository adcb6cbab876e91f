package layout.balanced;

/**
 * The step that orders the layers of a placement ({@link DummyLastLayerComparator}: the dummy layers last).
 */
class LayerOrdering {
}
