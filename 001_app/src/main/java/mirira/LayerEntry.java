package mirira;

/**
 * An entry of a layer in the incremental layered layout: a node's place, its layer, row and
 * rank (the base {@link AbstractLayoutNode} holds them).
 */
interface LayerEntry {
}
