package mirira;

/**
 * The sweep that owns the pair flag {@link FlagCallback}; the flag reads nothing of it.
 */
class SweepBounds {
}
