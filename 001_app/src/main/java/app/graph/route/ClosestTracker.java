package app.graph.route;

/**
 * Tracks the cheapest node seen so far and whether the
 * updates came from the same owner.
 */
public final class ClosestTracker {

    private static final byte NONE = 0;
    private static final byte TIED = 1;
    private static final byte SEPARATE = 2;

    private byte state = NONE;

    private RouteEdgeGroup closest;

    /**
     * Updates the tracker state with the supplied
     * node.
     *
     * @param rn  the node to compare
     */
    public void update(RouteEdgeGroup rn)
    {
        // closest must not be null. The state reflects only this latest update, not earlier ones.
        if (closest.getOwner() == rn.getOwner())
        {
            state = TIED;
        }
        else state = SEPARATE;
        // A strict comparison: on equal cost the earlier node is kept.
        if (rn.getCost() < closest.getCost())
            closest = rn;
    }

    public ClosestTracker(RouteEdgeGroup closest) {
        this.closest = closest;
    }
}
