package graph.layout.labels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.graph.Attributes;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * Places the nodes of a sequence on one circle around the origin, those of one cluster side by
 * side (clusters by increasing id, the sequence kept within each), each taking its diagonal of
 * the circle; the radius is at least the zero radius.
 */
class ParameterSetFactory {
    private final double zeroRadius;
    private final List nodes = new ArrayList();
    private final Attributes clusterIds;

    ParameterSetFactory(double zeroRadius, NodeIterator sequence, Attributes clusterIds) {
        this.zeroRadius = zeroRadius;
        this.clusterIds = clusterIds;
        for (; sequence.hasCurrent(); sequence.next())
            nodes.add(sequence.getCurrent());
    }

    void doLayout(LayoutGraph graph) {
        Collections.sort(nodes, (a, b) -> Integer.compare(clusterIds.getInt(a), clusterIds.getInt(b)));
        double[] share = new double[nodes.size()];
        double total = 0;
        for (int i = 0; i < share.length; i++) {
            Node n = (Node) nodes.get(i);
            share[i] = Math.hypot(graph.getNodeWidth(n), graph.getNodeHeight(n));
            total += share[i];
        }
        double radius = Math.max(zeroRadius, total / (2 * Math.PI));
        double angle = 0;
        for (int i = 0; i < share.length; i++) {
            angle += Math.PI * share[i] / total;
            graph.setNodeCenterXY((Node) nodes.get(i), radius * Math.cos(angle), radius * Math.sin(angle));
            angle += Math.PI * share[i] / total;
        }
    }
}
