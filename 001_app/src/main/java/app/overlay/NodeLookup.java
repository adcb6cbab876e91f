/*
 * Maps an arc to one shared EditableFilter. get stores the arc in that holder and returns it, and
 * returns null for any key that is not an Arc. Every call overwrites the stored arc, so an earlier
 * result changes with the next lookup.
 */
package app.overlay;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;

public class NodeLookup extends AbstractFilter implements Attributes {

    private EditableFilter lookupHolder;

    public NodeLookup(EditableValue table, boolean disjointNodes) {
        // reuseInstance defaults to true.
        this(table, true, disjointNodes);
    }

    public NodeLookup(EditableValue table, boolean reuseInstance, boolean disjointNodes) {
        // A null table is rejected immediately rather than at first lookup.
        if (table == null) throw new NullPointerException();
        lookupHolder = new EditableFilter(table, reuseInstance, disjointNodes);
    }

    public Object get(Object arc) {
        if (!(arc instanceof Arc)) return null;
        Arc arc_ = (Arc) arc;
        lookupHolder.arc = arc_;
        return lookupHolder;
    }

}
