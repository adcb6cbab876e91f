package route.planner;

/**
 * Parameter type of the package-level {@link NodeState} constructor.
 */
class AccessTag {



}
