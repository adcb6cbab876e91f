package layout.ports.placement;

/**
 * The step that keys its maps by {@link Pair}s of two objects.
 */
class PairOwner {
}
