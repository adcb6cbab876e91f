package layout.ports.placement;

/**
 * The layout step that sorts nodes by the ids it numbered them with ({@link SidComparator}).
 */
class SidContext {
}
