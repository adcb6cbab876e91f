/*
 * Collects point transforms and applies them to the node centers of a layout graph. It reads a
 * node's center into one reused point, passes it through the transforms in the order they were
 * added, and writes it back. The static helpers do the same for a single transform without keeping
 * it.
 */
package app.layout.bend;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.NodeIterator;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

public class EdgeBender implements CoreLayouter
{
    /**
     * Order matters: a later transform receives the point as already moved by the earlier ones.
     */
    private List transforms = new ArrayList();

    public void addSimpleBend(Distance center, double innerThreshold, double outerThreshold, double scale)
    {
        // Example: center at the origin, inner 10, outer 20 and scale 3 move a node 5 away to 15
        // away in the same direction.
        transforms.add(new CircularBend(center, innerThreshold, outerThreshold, scale));
    }

    public void addSmoothBend(Distance center, double innerThreshold, double outerThreshold, double yScale, double slope)
    {
        transforms.add(new CurveTransform(center, innerThreshold, outerThreshold, yScale, slope));
    }

    public boolean canLayout(LayoutGraph graph)
    {
        // Accepts any graph; nothing here depends on its structure.
        return true;
    }

    public void doLayout(LayoutGraph graph)
    {
        boolean flag = BendSwitch.enabled;
        // One point object is refilled per node, since the transforms change it in place.
        Point2D.Double point = new Point2D.Double();
        NodeIterator i = graph.nodeIterator();
        while (i.hasCurrent())
        {
            point.x = graph.getCenterX(i.getFirst());
            point.y = graph.getCenterY(i.getFirst());
            for (int j = 0; j < transforms.size(); ++j)
            {
                ((PointTransform) transforms.get(j)).transform(point);
                if (flag) return;
            }
            graph.setNodeCenterXY(i.getFirst(), point.x, point.y);
            i.next();
            if (flag) return;
        }
    }

    public static final void applySimpleBend(LayoutGraph graph, double mx, double my, double innerThreshold, double outerThreshold, double scale)
    {
        // Builds the center from mx and my and does not add the bend to the list, so it runs once
        // on this graph and is not kept.
        applyTransform(graph, new CircularBend(new Distance(mx, my), innerThreshold, outerThreshold, scale));
    }
    
    public static final void applySmoothBend(LayoutGraph graph, double mx, double my, double innerThreshold, double outerThreshold, double yScale, double slope)
    {
        applyTransform(graph, new CurveTransform(new Distance(mx, my), innerThreshold, outerThreshold, yScale, slope));
    }

    public static final void applyTransform(LayoutGraph graph, PointTransform transform)
    {
        boolean flag = BendSwitch.enabled;
        Point2D.Double point = new Point2D.Double();
        NodeIterator i = graph.nodeIterator();
        while (i.hasCurrent())
        {
            point.x = graph.getCenterX(i.getFirst());
            point.y = graph.getCenterY(i.getFirst());
            transform.transform(point);
            graph.setNodeCenterXY(i.getFirst(), point.x, point.y);
            i.next();
            if (flag) return;
        }
    }
}
