package app.graph.route;

/**
 * A path that the search found: its search nodes in order (the first at the source end).
 */
interface LabelItem {
    int getCount();

    RouteNode nodeAt(int index);
}
