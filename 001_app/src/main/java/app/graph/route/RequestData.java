package app.graph.route;

/**
 * The data a routing request starts from: an item whose payload is what the path starts at.
 */
interface RequestData {
    Object getPayload();
}
