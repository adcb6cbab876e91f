package layout.balanced;

/**
 * The step that orders the layers of a placement ({@link NodeOrderComparator2}: the dummy layers last).
 */
class LayerOrdering {
}
