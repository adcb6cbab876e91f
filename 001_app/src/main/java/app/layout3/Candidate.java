/*
 * Mutable holder for a node with its level, width and depth values, set once by the constructor.
 */
package app.layout3;

import app.graph.Node;

class Candidate {
    int level;
    Node vertex;

    int width;
    int depth;

    Candidate(int level, Node vertex, int width, int depth) {
        this.level = level;
        this.vertex = vertex;
        this.width = width;
        this.depth = depth;
    }
}
