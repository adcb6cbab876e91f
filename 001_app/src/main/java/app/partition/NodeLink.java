/*
 * Plain holder for two arcs and two int indices, built through the AccessToken constructor.
 */
package app.partition;

import app.graph.Arc;

class NodeLink
{
    Arc source;
    Arc target;
    int sourceIndex;
    int targetIndex;

    private NodeLink() {
    }

    NodeLink( final AccessToken syntheticMarker ) {
        this();
    }
}
