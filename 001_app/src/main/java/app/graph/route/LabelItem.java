package app.graph.route;

import java.util.List;

/**
 * A path that the search found: its search nodes in order (the first at the source end).
 */
interface LabelItem {
    int getCount();

    RouteNode nodeAt(int index);

    /** Its search nodes in order, as a list. */
    List getNodes();

    /** The index of the node the search is at now. */
    int getIndex();
}
