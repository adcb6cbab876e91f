package layout.ports.placement;

/**
 * The order of a group node's connectors that a {@link PlaceholderNode} carries.
 */
interface ConnectorComparator {
}
