package route.planner;

import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.DelegatingLayouter;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;
import app.layout2.Polyline;
import app.partition.GraphUtil;

/**
 * Lays out each connected component of the graph on its own with the core layouter, then places
 * the components side by side from left to right, their tops aligned, the given spacing apart; packed,
 * a new row begins when a row grows wider than twice the square root of the nodes' area.
 */
public class ComponentStage extends DelegatingLayouter {
    private double spacing = 20;
    private byte style = STYLE_ROW;
    private boolean keepPositions;
    private boolean fromScratch = true;
    private boolean labelAware;
    private boolean selectionOnly;
    private Object selectionKey;

    /** the components side by side in one row */
    public static final byte STYLE_ROW = 0;
    /** the components in rows of about equal width, the whole about as wide as high */
    public static final byte STYLE_PACKED = 8;

    public byte getStyle() {
        return style;
    }

    public void setStyle(byte style) {
        this.style = style;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /**
     * Whether the components stay where the core layout puts them: the graph is then laid out as
     * a whole, not component by component side by side.
     */
    public void setKeepPositions(boolean keepPositions) {
        this.keepPositions = keepPositions;
    }

    /** Held for the caller (SelectionLayouter); the stage does not read them. */
    public void setFromScratch(boolean fromScratch) {
        this.fromScratch = fromScratch;
    }

    public void setLabelAware(boolean labelAware) {
        this.labelAware = labelAware;
    }

    public void setSelectionOnly(boolean selectionOnly) {
        this.selectionOnly = selectionOnly;
    }

    public void setSelectionKey(Object selectionKey) {
        this.selectionKey = selectionKey;
    }

    public boolean canLayout(LayoutGraph graph) {
        return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph) {
        Node[] nodes = graph.getNodeArray();
        Arc[] arcs = graph.getArcArray();
        Bundle[] components = GraphUtil.connectedComponents(graph);
        if (components.length <= 1 || keepPositions) {
            layoutCore(graph);
            return;
        }
        for (int i = 0; i < nodes.length; i++)
            graph.removeNode(nodes[i]);
        Map componentOf = new HashMap();
        for (int i = 0; i < components.length; i++)
            for (NodeIterator c = components[i].newCursor(); c.hasCurrent(); c.next())
                componentOf.put(c.getFirst(), Integer.valueOf(i));
        double x = 0;
        double y = 0;
        double rowHeight = 0;
        double rowWidth = Double.MAX_VALUE;
        if (style == STYLE_PACKED) {
            double area = 0;
            for (int i = 0; i < nodes.length; i++)
                area += (graph.getNodeBox(nodes[i]).getWidth() + spacing) * (graph.getNodeBox(nodes[i]).getHeight() + spacing);
            rowWidth = Math.sqrt(area) * 2;
        }
        for (int i = 0; i < components.length; i++) {
            for (NodeIterator c = components[i].newCursor(); c.hasCurrent(); c.next())
                graph.reInsertNode(c.getFirst());
            for (int j = 0; j < arcs.length; j++)
                if (componentOf.get(arcs[j].getSource()).equals(Integer.valueOf(i)))
                    graph.reInsertEdge(arcs[j]);
            layoutCore(graph);
            Rectangle bounds = graph.computeBounds();
            if (bounds.width >= 0) {
                if (x > 0 && x + bounds.width > rowWidth) {
                    x = 0;
                    y += rowHeight + spacing;
                    rowHeight = 0;
                }
                move(graph, x - bounds.x, y - bounds.y);
                x += bounds.width + spacing;
                rowHeight = Math.max(rowHeight, bounds.height);
            }
            Node[] placed = graph.getNodeArray();
            for (int j = 0; j < placed.length; j++)
                graph.removeNode(placed[j]);
        }
        for (int i = 0; i < nodes.length; i++)
            graph.reInsertNode(nodes[i]);
        for (int i = 0; i < arcs.length; i++)
            graph.reInsertEdge(arcs[i]);
    }

    /**
     * Moves every node and bend of the graph; edge end points are kept relative to the nodes.
     */
    private static void move(LayoutGraph graph, double dx, double dy) {
        Node[] nodes = graph.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            NodeLayout box = graph.getNodeBox(nodes[i]);
            box.setLocation(box.getX() + dx, box.getY() + dy);
        }
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Polyline path = graph.getEdgePoints(arcs[i]);
            for (int j = 0; j < path.size(); j++) {
                Distance p = path.getPoint(j);
                path.setPoint(j, p.getX() + dx, p.getY() + dy);
            }
        }
    }
}
