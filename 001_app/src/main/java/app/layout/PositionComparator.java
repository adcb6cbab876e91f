/*
 * Sorts graph nodes by x coordinate and then by y, both ascending, reading positions from the
 * graph on each comparison.
 */
package app.layout;

import java.util.Comparator;

import app.graph.Node;
import app.overlay.EditableValue;

class PositionComparator implements Comparator {

    private final EditableValue graph;
    private final TreeLayout owner;

    PositionComparator(TreeLayout owner, EditableValue graph) {
        this.owner = owner;
        this.graph = graph;
    }

    public int compare(Object o1, Object o2) {
        double x1 = graph.getX((Node) o1);
        double x2 = graph.getX((Node) o2);

        if (x1 > x2) {
            return 1;
        } else if (x1 < x2) {
            return -1;
        } else {
            double y1 = graph.getY(((Node) o1));
            double y2 = graph.getY(((Node) o2));
            if (y1 > y2) {
                return 1;
            } else if (y1 < y2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
