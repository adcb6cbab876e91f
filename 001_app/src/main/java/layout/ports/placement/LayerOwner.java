package layout.ports.placement;

/**
 * The step that sorts layer entries by the ids it gave them ({@link LayerIdComparator2}).
 */
class LayerOwner {
}
