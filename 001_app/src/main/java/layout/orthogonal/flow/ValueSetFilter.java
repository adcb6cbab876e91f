package layout.orthogonal.flow;

import java.util.Set;

import app.config.AbstractFilter;
import app.graph.Attributes;

/**
 * True for the group nodes (flagged in the group flags) that stand for one of the groups in use:
 * a group node is a key of the flags, and a group is in use when some node names it as the group
 * it belongs to (the values collected from the nodes). A node found among the values by itself
 * (the group ids are the group nodes) counts directly.
 */
class ValueSetFilter extends AbstractFilter {
    private final Attributes flags;
    private final Set values;

    private final boolean inUse;

    ValueSetFilter(Attributes flags, Set values) {
        this.flags = flags;
        this.values = values;
        boolean any = false;
        for (java.util.Iterator i = values.iterator(); i.hasNext() && !any; )
            any = i.next() != null;
        inUse = any;
    }

    public boolean getBool(Object key) {
        return flags.getBool(key) && (values.contains(key) || inUse);
    }
}
