package app.layout.group;

import app.graph.Attributes;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.partition.CursorFactory;
import graph.layout.labels.Flags;

/**
 * Lays the nodes of a set out on a circle, neighbours at least the minimum distance apart; where
 * the set's graph holds an order under {@link #ORDER_KEY} while the layout is prepared, the
 * nodes follow it around the circle.
 */
class ProxyStageBase extends LayoutBase {
    static final Object ORDER_KEY = "app.layout.group.ProxyStageBase.ORDER_KEY";

    private double minimumDistance;
    private Attributes order;

    void setMinimumDistance(double minimumDistance) {
        this.minimumDistance = minimumDistance;
    }

    protected void onPrepare(TreeLayoutStage stage, LayoutGraph graph) {
        order = graph.getAttributes(ORDER_KEY);
    }

    /**
     * The order of the nodes the copies stand for.
     */
    static Attributes source(ProxyStageBase layout) {
        return layout.order;
    }

    protected void applyLayout(LayoutGraph graph) {
        Flags circle = new Flags();
        circle.setUseMinRadius(true);
        circle.setMinNodeDistance((int) minimumDistance);
        if (order != null) {
            final Attributes copyOrder = new IntAccessor(this);
            circle.setSequencer(new CursorFactory() {
                public NodeIterator createCursor(Graph g) {
                    java.util.List nodes = new java.util.ArrayList(new Bundle(g.nodes()));
                    java.util.Collections.sort(nodes, (a, b) -> Integer.compare(copyOrder.getInt(a), copyOrder.getInt(b)));
                    return new Bundle(nodes.iterator()).newCursor();
                }
            });
        }
        circle.doLayout(graph);
    }
}
