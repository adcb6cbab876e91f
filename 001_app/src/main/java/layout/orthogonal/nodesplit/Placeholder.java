package layout.orthogonal.nodesplit;

/**
 * Empty type used only as an extra constructor parameter.
 */
class Placeholder { }
