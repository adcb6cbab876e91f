package app.graph.route2;

/**
 * How the edges that leave a partition on one side are routed around it ({@link LeftPortStrategy}
 * above the partition, {@link RightPortStrategy} below). Written with no members: nothing calls a
 * strategy through this type yet.
 */
interface RoutingStrategy {
}
