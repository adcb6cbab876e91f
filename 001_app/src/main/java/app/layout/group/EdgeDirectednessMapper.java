/*
 * Collapses the original directedness value to 0 or 1: zero stays 0 and any other value becomes 1.
 * For example, -1 and 0.5 both become 1.
 */
package app.layout.group;

import app.config.AbstractFilter;
import app.graph.Attributes;

class EdgeDirectednessMapper extends AbstractFilter {

    private final Attributes originalEdgeDirectednessDP;

    private final GroupingContext owner;

    EdgeDirectednessMapper(GroupingContext owner, Attributes originalEdgeDirectednessDP) {
        this.owner = owner;
        this.originalEdgeDirectednessDP = originalEdgeDirectednessDP;
    }

    public double getDouble(Object item) {
        return originalEdgeDirectednessDP.getDouble(item) == 0 ? 0 : 1;
    }
}
