package app.graph.route;

import app.geom.Rect;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The default spatial structure of the placed boxes (entries with bounds); MinXComparator and MinYComparator order its entries along one axis.
 * Its cells (EdgeData) answer a query for a box straight from their bounds.
 */
class DefaultStrategy {
    private final List cells = new ArrayList();

    /** Whether two partition cells overlap (cells that only share a border do not). */
    static boolean cellsIntersect(EdgeData a, EdgeData b) {
        return a.getX() < b.getRight() && b.getX() < a.getRight()
                && a.getY() < b.getBottom() && b.getY() < a.getBottom();
    }

    /** The cells whose bounds meet the given box. */
    List queryDirect(Rect area) {
        List result = new ArrayList();
        for (Iterator it = cells.iterator(); it.hasNext(); ) {
            EdgeData cell = (EdgeData) it.next();
            if (cell.getBounds().intersects(area)) {
                result.add(cell);
            }
        }
        return result;
    }
}
