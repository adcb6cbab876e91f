package app.graph.route2;

import app.config.AbstractFilter;
import app.graph.Attributes;

/** Maps ids to their original node ids, falling back to the key itself. */
class NodeOrigIdLookup extends AbstractFilter {

    private final FeedbackArcLayouter owner;
    private final Attributes node2OrigId;

    NodeOrigIdLookup(FeedbackArcLayouter owner, Attributes node2OrigId) {
        this.owner = owner;
        this.node2OrigId = node2OrigId;
    }

    @Override
    public Object get(Object key) {
        // Keys with no stored original id map to themselves, so unmapped nodes keep their own id.
        Object origId = node2OrigId.get(key);
        return (origId != null) ? origId : key;
    }
}
