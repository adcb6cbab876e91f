package layout.ports.placement;

/**
 * A node's label in the layered layout ({@link NodeView#getNodeLabel}); no built file reads one.
 */
interface Label {
}
