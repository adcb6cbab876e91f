/*
 * Reports for each node whether its movement is restricted, combining the two isRestricted checks
 * of OrganicLayout with the exclusion flags.
 */
package app.layout.organic;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * NodeMap that encapsulates the restrictions for node movement in the {@link OrganicLayout}.
 */
class RestrictionMap extends AbstractFilter
{
    private Attributes nodeFlags;
    private Attributes exclusionFlags;
    private LayoutGraph layoutGraph;
    private final OrganicLayout layout;

    RestrictionMap(OrganicLayout layout, LayoutGraph layoutGraph)
    {
        this.layout = layout;
        this.layoutGraph = layoutGraph;
        // Both attributes are read once, at construction, and either one may be null.
        nodeFlags = layoutGraph.getAttribute(OrganicLayout.NODE_FLAG_KEY);
        exclusionFlags = layoutGraph.getAttribute(OrganicLayout.EXCLUSION_KEY);
    }

    public boolean getBool(final Object key)
    {
        final Node n = (Node) key;
        // A node counts as restricted if either isRestricted check is true or if exclusion flags
        // exist and its flag is false; without exclusion flags the last part is false.
        return OrganicLayout.isRestricted(layout, n, nodeFlags, layoutGraph) ||
               OrganicLayout.isRestricted(layout, n, nodeFlags) ||
                (exclusionFlags != null && !exclusionFlags.getBool(n));
    }
}
