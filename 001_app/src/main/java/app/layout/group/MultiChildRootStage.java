/*
 * Lays out a node group around a proxy with a LabelPlacer. The placer's anchor is the group's
 * first node, in cursor order, that has a degree above 1.
 */
package app.layout.group;

import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout.organic.OrganicGraph;
import app.layout2.LayoutGraph;

/** 以第一个度数大于 1 的节点为锚点的布局阶段 */
class MultiChildRootStage extends TreeLayoutStage {
    private final double minSpacing;

    MultiChildRootStage(Bundle nodes, LayoutGraph graph, OrganicGraph options) {
        super(nodes, graph);
        // The gap is the larger of the general layout spacing and the value getMaxSpacingFor
        // returns for these nodes.
        minSpacing = Math.max(LayoutUtils.getLayoutSpacing(options), LayoutUtils.getMaxSpacingFor(options, graph, nodes, true));
        this.useRootMode = options.getGroupMode() == 9;
    }

    /** 查找第一个度数大于 1 的节点 */
    private Node findBranchNode() {
        int stop = LinearLayouter.stopFlag;
        NodeIterator cursor = this.nodes.newCursor();

        while(cursor.ok()) {
            Node node = cursor.node();
            if (node.degree() > 1) {
                return node;
            }

            cursor.next();
            if (stop != 0) {
                break;
            }
        }

        return null;
    }

    LayoutBase createStrategy() {
        LabelPlacer placer = new LabelPlacer();
        placer.setGap(this.minSpacing);
        placer.setComparator(LayoutBase.createComparator(this));
        // The anchor is null when no node has a degree above 1, for example when every node has at
        // most one edge.
        placer.setAnchorNode(this.findBranchNode());
        return placer;
    }
}
