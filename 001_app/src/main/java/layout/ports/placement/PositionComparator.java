/*
 * Orders graph nodes by the layout slots they map to in nodeMap, unwrapping any Wrapper value.
 * Slots with different port ranks from the context are ordered by rank. Slots with equal ranks go
 * to the superclass's compareWithMode.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutSlot;
import app.layout2.Wrapper;

class PositionComparator extends PortOrderComparator
{
    private final PortContext context;
    private final Attributes nodeMap;

    PositionComparator(final PortContext context, final Attributes nodeMap) {
        super(context, 0);
        this.context = context;
        this.nodeMap = nodeMap;
    }

    /**
     * A value that is not a Wrapper is cast straight to LayoutSlot; an unmapped node yields null.
     */
    private LayoutSlot lookupNode(final Node node) {
        final Object mapped = this.nodeMap.get(node);
        if (mapped instanceof Wrapper) {
            return ((Wrapper)mapped).unwrap();
        }
        return (LayoutSlot)mapped;
    }

    @Override
    public int compare(final Object a, final Object b) {
        final LayoutSlot n1 = this.lookupNode((Node)a);
        final LayoutSlot n2 = this.lookupNode((Node)b);
        // The same slot, including two nodes that both map to null, compares equal without
        // consulting the context.
        if (n1 == n2) {
            return 0;
        }
        // Both calls pass the same fixed arguments, so only the slot differs between the two
        // ranks.
        final int s1 = this.context.portRank(1, 2, 1, 4, 8, 2, n1);
        final int s2 = this.context.portRank(1, 2, 1, 4, 8, 2, n2);
        if (s1 != s2) {
            return ArraySorter.compare(s1, s2);
        }
        return this.compareWithMode(n1, n2, s1);
    }
}
