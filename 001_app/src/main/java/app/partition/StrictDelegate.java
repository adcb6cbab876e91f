/*
 * Turns every edge visit flagged invalid and every rejected node into an InvalidArgumentException
 * with no message, so a traversal using this delegate stops at the first such case.
 */
package app.partition;

import app.graph.Arc;
import app.graph.InvalidArgumentException;
import app.graph.Node;

class StrictDelegate extends Delegate {
    StrictDelegate() {
        this.setStrict(false);
    }

    protected void visitEdge(Arc arc, Node node, boolean valid) {
        try {
            if (!valid) throw new InvalidArgumentException((String) null);
        } catch (InvalidArgumentException e) {
            throw e;
        }

    }

    protected void rejectNode(Node node) {
        throw new InvalidArgumentException((String) null);
    }
}
