package app.layout.group;

import app.config.AbstractFilter;
import app.graph.Attributes;
import app.graph.IntMap;

/**
 * The group ids while groups are collapsed: the id a collapse gave a node, else the graph's own
 * (none without a group map).
 */
class Layer extends AbstractFilter {
    private final GroupingContext owner;
    private final IntMap collapsed;
    private final Attributes groupIds;

    Layer(GroupingContext owner, IntMap collapsed, Attributes groupIds) {
        this.owner = owner;
        this.collapsed = collapsed;
        this.groupIds = groupIds;
    }

    public Object get(Object item) {
        Object id = collapsed.get(item);
        return id != null || groupIds == null ? id : groupIds.get(item);
    }
}
