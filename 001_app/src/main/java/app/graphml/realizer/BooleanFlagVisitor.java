package app.graphml.realizer;

import org.w3c.dom.Node;

/**
 * Records whether a ColumnNodeLabelModel or RowNodeLabelModel element is visited.
 */
class BooleanFlagVisitor implements NodeFilter {
    /**
     * Single-element array used as an out-parameter; the caller reads result[0] afterwards.
     */
    private final boolean[] result;

    BooleanFlagVisitor(boolean[] aflag) {
        result = aflag;
    }

    /**
     * Checks if the given node is either a ColumnNodeLabelModel or
     * RowNodeLabelModel and sets the result flag appropriately.
     */
    public boolean accept(Node node) {
        String localName = node.getLocalName();

        if ("ColumnNodeLabelModel".equals(localName) || "RowNodeLabelModel".equals(localName)) {
            // The flag is only ever set and never cleared, so it stays true once any element has
            // matched.
            result[0] = true;
            return false;
        }

        return true;
    }
}
