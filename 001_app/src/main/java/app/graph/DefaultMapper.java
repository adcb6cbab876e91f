package app.graph;

import java.util.Map;

import app.config.CopyFactory;

/**
 * Creates fresh nodes and arcs, ignoring the source node and arc; the copy hooks do nothing.
 */
class DefaultMapper implements CopyFactory {
    public Node createNode(Graph dst,Node node) {
        return dst.createNode();
    }

    public Arc createEdge(Graph dst,Node src,Node dtgt,Arc arc) {
        return dst.createArc(src,dtgt);
    }

    public Graph createGraph() {
        return new Graph();
    }

    public void beforeCopy(Graph src,Graph dst) {
    }

    public void afterCopy(Graph g,Graph dup,Map nodeMap,Map arcMap) {
    }

}
