package app.layout.align;

import app.geom.Distance;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.Polyline;

/**
 * Mirrors or turns a drawing about the origin: mode 0 mirrors it at the x axis (upside down),
 * mode 1 at the y axis (left to right), mode 2 turns it by the rotation (degrees, clockwise on
 * the screen). Node centers and the bends and end points of the edges move together.
 */
public class AxisLayouter {
    private int mode;
    private double rotation;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRotation(double degrees) {
        this.rotation = degrees;
    }

    public void doLayout(LayoutGraph graph) {
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            Node n = it.node();
            Distance c = map(graph.getCenter(n));
            graph.setNodeCenterXY(n, c.x, c.y);
        }
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
            Polyline path = graph.getEdgePoints(it.arc());
            for (int i = 0; i < path.size(); i++) {
                Distance p = map(path.getPoint(i));
                path.setPoint(i, p.x, p.y);
            }
            path.setStart(map(path.getStart()));
            path.setEnd(map(path.getEnd()));
        }
    }

    private Distance map(Distance p) {
        if (mode == 0)
            return new Distance(p.x, -p.y);
        if (mode == 1)
            return new Distance(-p.x, p.y);
        double a = Math.toRadians(rotation), cos = Math.cos(a), sin = Math.sin(a);
        return new Distance(p.x * cos - p.y * sin, p.x * sin + p.y * cos);
    }
}
