/*
 * Gives each edge a group id. Edges flagged in reversedEdgeMap take the id from the original
 * target-group provider, and all others take it from the source-group provider.
 */
package app.layout.group;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.CapacityMap;

class EdgeGroupMapper extends AbstractFilter {

    private final CapacityMap reversedEdgeMap;

    private final Attributes origTargetGroupIdDP;

    private final Attributes origSourceGroupIdDP;

    private final GroupingContext owner;

    EdgeGroupMapper(GroupingContext owner, CapacityMap reversedEdgeMap,
            Attributes origTargetGroupIdDP, Attributes origSourceGroupIdDP) {
        this.owner = owner;
        this.reversedEdgeMap = reversedEdgeMap;
        this.origTargetGroupIdDP = origTargetGroupIdDP;
        this.origSourceGroupIdDP = origSourceGroupIdDP;
    }

    public Object get(Object item) {
        if (reversedEdgeMap.getBool(item)) {
            // A reversed edge yields null when no target-group provider was given. The source
            // provider has no such check, so it must be non-null.
            return origTargetGroupIdDP == null ? null : origTargetGroupIdDP.get(item);
        }
        return origSourceGroupIdDP.get(item);
    }
}
