package app.graph;

import java.util.Map;

import app.config.CopyFactory;

/**
 * Creates fresh nodes and arcs, ignoring the source node and arc; merge and copyState do nothing.
 */
class DefaultMapper implements CopyFactory {
    public Node lookup(Graph dst,Node node) {
        return dst.createNode();
    }

    public Arc link(Graph dst,Node src,Node dtgt,Arc arc) {
        return dst.createArc(src,dtgt);
    }

    public Graph create() {
        return new Graph();
    }

    public void merge(Graph src,Graph dst) {
    }

    public void copyState(Graph g,Graph dup,Map nodeMap,Map arcMap) {
    }

}
