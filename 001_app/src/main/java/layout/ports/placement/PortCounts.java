package layout.ports.placement;

/**
 * The step that sorts nodes by their port counts ({@link PortCountComparator}).
 */
class PortCounts {
}
