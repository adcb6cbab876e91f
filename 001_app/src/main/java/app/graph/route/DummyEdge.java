package app.graph.route;

/**
 * A dummy edge that stands for the segments startIndex to endIndex (both included) of an arc's
 * route.
 */
class DummyEdge {

    int startIndex;

    int endIndex;
}
