/*
 * Reports a node's degree as the integer value of this filter.
 */
package app.partition;

import app.config.AbstractFilter;
import app.graph.Node;

class DegreeFunction extends AbstractFilter {
    public int getInt(Object node) {
        return ((Node) node).getDegree();
    }
}
