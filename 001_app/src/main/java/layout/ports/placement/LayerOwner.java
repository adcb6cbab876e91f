package layout.ports.placement;

/**
 * The step that sorts layer entries by the ids it gave them ({@link OrderingValueComparator}).
 */
class LayerOwner {
}
