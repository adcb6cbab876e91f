package app.layout.tree;

/**
 * The route to a node's parent, which its {@link NodeInfo} keeps.
 */
class LayoutMapping {
}
