package route.planner;

/**
 * Parameter type of the package-level {@link AngleComparator} constructor.
 */
class AngleTag {
}
