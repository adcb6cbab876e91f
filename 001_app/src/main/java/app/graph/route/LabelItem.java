package app.graph.route;

import java.util.ArrayList;
import java.util.List;

/**
 * A path that the search found: its search nodes in order (the first at the source end).
 */
interface LabelItem {
    int getCount();

    RouteNode nodeAt(int index);

    /** Its search nodes in order, as a list. */
    default List<RouteNode> getItems() {
        List<RouteNode> items = new ArrayList<RouteNode>();
        for (int i = 0; i < getCount(); i++) {
            items.add(nodeAt(i));
        }
        return items;
    }

    /** The index of the node the search is at now. */
    int getIndex();
}
