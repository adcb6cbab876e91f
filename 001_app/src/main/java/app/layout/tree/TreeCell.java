package app.layout.tree;

/**
 * The root a node's {@link NodeInfo} refers to.
 */
class TreeCell {
}
