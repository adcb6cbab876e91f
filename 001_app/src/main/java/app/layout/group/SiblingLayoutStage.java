/*
 * Lays out a group with a SiblingLabelPlacer and no comparator. collectNodes records the first
 * external edge, taking its inside end as sourceNode and its outside end as targetNode. Once an
 * offset has been stored, adjustBounds compares that offset with the vector from targetNode to the
 * shifted source point. It then runs a CenteredOffsetStage around the proxy center with the
 * result.
 */
package app.layout.group;

import java.util.Comparator;
import java.util.HashSet;

import app.config.RouteBuilder;
import app.geom.Distance;
import app.geom.Interval;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.layout.organic.OrganicGraph;
import app.layout2.LayoutGraph;

/** 以第一条外部边的两个端点为参照的布局阶段 */
class SiblingLayoutStage extends TreeLayoutStage {
    private final double spacing;
    /**
     * This is set only through storeOffset, and while it is null adjustBounds does nothing.
     */
    private Interval offset;
    private Node sourceNode;
    private Node targetNode;

    SiblingLayoutStage(Bundle nodes, LayoutGraph graph, OrganicGraph options) {
        super(nodes, graph);
        spacing = Math.max(LayoutUtils.getLayoutSpacing(options), LayoutUtils.getMaxSpacingFor(options, graph, nodes, true));
        this.useRootMode = options.getSiblingMode() == 9;
    }

    @Override
    LayoutBase createStrategy() {
        LabelPlacer placer = new SiblingLabelPlacer(this);
        placer.setGap(spacing);
        // The comparator is set explicitly to null here, unlike in the multi-child stage.
        placer.setComparator((Comparator)null);
        return placer;
    }

    /** 在父类基础上记录第一条外部边在集合内的端点和集合外的端点 */
    protected HashSet collectNodes() {
        HashSet nodeSet = super.collectNodes();
        if (this.proxyEdges != null) {
            Arc arc = this.proxyEdges.firstElement();
            // Only the first external edge matters. Which endpoint lies inside the set decides the
            // roles, so an edge stored in either direction gives the same source and target pair.
            if (nodeSet.contains(arc.source())) {
                this.sourceNode = arc.source();
                this.targetNode = arc.target();
            } else {
                this.sourceNode = arc.target();
                this.targetNode = arc.source();
            }
        }

        return nodeSet;
    }

    protected void adjustBounds(RouteBuilder builder, Distance center) {
        // 如果没有设置偏移量，直接返回，不进行边界调整
        if (offset == null) {
            return;
        }

        // 获取源节点的中心点坐标
        Distance sourceCenter = this.graphInfo.getCenter(sourceNode);
        // 源节点中心减去记录的偏移向量
        sourceCenter = new Distance(sourceCenter.getX() - offset.x(), sourceCenter.getY() - offset.y());
        // 计算从目标节点中心到该点的向量
        Interval targetInterval = LayoutUtils.pointBetween(this.graphInfo.getCenter(targetNode), sourceCenter);
        // 由记录的偏移向量和新向量求出调整值
        double centerOffset = Interval.angleBetween(offset, targetInterval);

        // 以该调整值和给定中心运行调整阶段
        CenteredOffsetStage transformStage = new CenteredOffsetStage();
        transformStage.setOffset(centerOffset);
        transformStage.setCenter(center);
        // center is the proxy center that applyLayout passes in after the nodes have been moved
        // back to absolute positions.
        transformStage.prepare(this);
    }

    static Interval storeOffset(SiblingLayoutStage sibling, Interval p1) {
        sibling.offset = p1;
        return p1;
    }

    /**
     * Returns null until collectNodes has seen an external edge.
     */
    static Node getSourceNode(SiblingLayoutStage sibling) {
        return sibling.sourceNode;
    }
}
