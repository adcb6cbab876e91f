package layout.ports.placement;

/**
 * A connector of a group node in the layers ({@link PlaceholderNode} stands for one).
 */
interface ConnectorInfo {
}
