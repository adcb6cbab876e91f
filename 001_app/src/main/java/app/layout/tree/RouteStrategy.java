package app.layout.tree;

import java.util.Comparator;

import app.geom.Bounds;
import app.graph.Attributes;
import app.graph.Node;

/**
 * This is an edge routing strategy based on an incremental profile.
 */
abstract class RouteStrategy {
    /** The current activation state of this strategy. */
    private boolean enabled = false;

    /**
     * The index of the child profile used for the first side.
     */
    int firstIndex = 0;
    /**
     * The index of the child profile used for the second side.
     */
    int secondIndex = 1;

    /**
     * Returns the activation state of this strategy.
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets the new activation state of this strategy.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Routes the segment below the node into the given profiles.
     */
    abstract void routeSegment(Node n, BoundedIntArray target, BoundedIntArray source, BoundedIntArray[] childProfile, TreeLayoutState context);

    /** Registers the comparator. */
    protected void registerComparator(TreeLayoutState context, Node n, Comparator comp) {
        Attributes path = context.getDepthMap();
        Comparator newc = null;

        // An existing depth-map entry for the node forces registration, and so does a disabled
        // strategy. An enabled strategy without an entry registers nothing.
        if (path != null && path.get(n) != null) {
            newc = (Comparator)path.get(n);
        }

        if (newc != null || !(isEnabled())) {
            context.getContext().put(n, null, comp);
        }
    }

    /**
     * Relaxes split levels across the boundaries of the specified levels.
     */
    public void relaxRange(int inc, int exc, BoundedIntArray target, BoundedIntArray source, BoundedIntArray[] childProfiles) {
        // Lowers target from index exc to inc and source from index inc to exc. Each sweep stops
        // at the first value already at or below its bound.
        boolean breached;
        int i = exc;

        while (i < target.getSize()) {
            // For example, with inc 4 and target values [7,6,3] from exc onward, the values become
            // [4,4,3] and the sweep stops at 3.
            breached = inc < target.getValue(i);

            if (breached) {
                // Every lowered index is tagged with this strategy's id in the matching child
                // profile, and assignLayer later reads that tag as the split mode.
                childProfiles[firstIndex].setValue(i, getStrategyId());
                target.setValue(i, Math.min(inc, target.getValue(i)));
            } else {
                break;
            }
            i++;
        }

        for (i = inc; i < source.getSize(); i++) {
            breached = exc < source.getValue(i);

            if (breached) {
                childProfiles[secondIndex].setValue(i, getStrategyId());
                source.setValue(i, Math.min(exc, source.getValue(i)));
            } else {
                break;
            }
        }
    }

    /**
     * Assigns the layered coordinates according to the profile bounds.
     */
    abstract void assignLayer(Node n, Bounds b, TreeLayoutState context);

    /**
     * Returns the description type of this strategy.
     */
    abstract int getStrategyId();
}
