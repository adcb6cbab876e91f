package app.layout.tree;

import app.graph.Node;
import app.graph.PointList;

class Anchor {
    PointList start = null;
    PointList end = null;
    double offset = 0.0;
    private final TreePlacer owner;

    Anchor(TreePlacer r) {
        this(r, new PointList(), new PointList(), 0.0);
    }

    Anchor(TreePlacer r, Node n) {
        this(r);
        // Both contours start with one point at half the node width and zero height, so a single
        // node is its own contour.
        ContourPoint c = new ContourPoint(TreePlacer.graphOf(r).getWidth(n) / 2, 0);
        start.append(c);
        ContourPoint d = new ContourPoint(TreePlacer.graphOf(r).getWidth(n) / 2, 0);
        end.append(d);
    }

    Anchor(TreePlacer r, PointList vc1, PointList vc2, double off) {
        owner = r;
        start = vc1;
        end = vc2;
        offset = off;
    }

    @Override
    public String toString() {
        return new StringBuffer().append("offset=").append(offset).toString();
    }
}
