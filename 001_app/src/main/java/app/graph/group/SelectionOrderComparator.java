package app.graph.group;

import java.util.Comparator;

import app.graph.Node;
import app.overlay.EditableValue;

/**
 * Compares two nodes based on their selectable state. Non-selectable nodes are placed before selectable ones, and
 * nodes of the same state are compared by their labels.
 */
class SelectionOrderComparator implements Comparator {

    GraphContext context;

    SelectionOrderComparator(GraphContext context) {
        this.context = context;
    }

    /**
     * Orders nodes by selectability only, so all non-selectable nodes come first; ties are broken
     * by label. Each label is read from its own node's graph, which must therefore implement
     * EditableValue.
     */
    public int compare(Object o1, Object o2) {
        Node n1 = (Node) o1;
        Node n2 = (Node) o2;
        boolean n1Selectable = context.isSelectable(n1);
        boolean n2Selectable = context.isSelectable(n2);
        if (n1Selectable && !n2Selectable) {
            return 1;
        }
        if (!n1Selectable && n2Selectable) {
            return -1;
        }
        String l1 = ((EditableValue) n1.getGraph()).getLabel(n1);
        String l2 = ((EditableValue) n2.getGraph()).getLabel(n2);

        // Both flags are equal at this point, so this always returns the label comparison; a null
        // label throws.
        return n1Selectable == n2Selectable ? l1.compareTo(l2) : 0;
    }
}
