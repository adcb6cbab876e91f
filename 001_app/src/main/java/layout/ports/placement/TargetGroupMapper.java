/*
 * Gives each key its target group id: the owner's targetGroups entry when that entry is non-null,
 * otherwise the value from the supplied attribute map.
 */
package layout.ports.placement;

import app.config.AbstractFilter;
import app.graph.Attributes;

class TargetGroupMapper extends AbstractFilter {

    private final Attributes targetEdgeGroupIdDP;

    private final GroupedEdgeLayout owner;

    TargetGroupMapper(final GroupedEdgeLayout owner, final Attributes targetEdgeGroupIdDP) {
        this.owner = owner;
        this.targetEdgeGroupIdDP = targetEdgeGroupIdDP;
    }

    public Object get(final Object arg0) {
        final Object o = owner.targetGroups.get(arg0);
        return o == null ? targetEdgeGroupIdDP.get(arg0) : o;
    }
}
