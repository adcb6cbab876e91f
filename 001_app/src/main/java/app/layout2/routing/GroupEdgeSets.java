/*
 * Mutable holder of four edge lists, each created empty by the constructor so callers may add
 * edges without null checks.
 */
package app.layout2.routing;

import app.graph.EdgeList;

/**
 * Holder for four edge lists.
 */
class GroupEdgeSets {
    EdgeList leftEdges;

    EdgeList rightEdges;

    EdgeList groupEdges;

    EdgeList weakEdges;

    GroupEdgeSets() {
        this.leftEdges = new EdgeList();
        this.rightEdges = new EdgeList();
        this.groupEdges = new EdgeList();
        this.weakEdges = new EdgeList();
    }
}
