/*
 * Wraps one item of the router's graph so a sweep can move it and test it against areas. kind
 * decides whether owner and data are read as a node, an edge path or label parts. Each method
 * looks up current geometry through Router.graphOf, so results follow the graph rather than
 * anything held here. translate acts only for the chain and node kinds.
 */
package mirira;

import app.geom.Distance;
import app.geom.PathCursor;
import app.geom.PathPointCursor;
import app.geom.Rect;
import app.geom.RouteQuery;
import app.geom.SweepHandler;
import app.graph.Arc;
import app.graph.EdgeList;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.NodeLayout;
import app.layout2.Vertex;

class MovableItem implements SweepHandler {
    static final byte KIND_NODE = 0;
    static final byte KIND_CHAIN = 1;
    static final byte KIND_EDGE = 2;
    static final byte KIND_LABEL = 3;
    Object owner;
    Object data;
    byte kind;
    private final Router router;

    MovableItem(Router router, Object owner, Object data, byte kind) {
        this.router = router;
        this.owner = owner;
        this.data = data;
        this.kind = kind;
    }

    public boolean isRouted() {
        return kind == KIND_EDGE || kind == KIND_LABEL;
    }

    public void translate(double x, double y) {
        if (kind == KIND_CHAIN) {
            RouteQuery edge = Router.graphOf(router).getEdgePath((Arc)owner);
            EdgeList newPath = new EdgeList();
            // Rebuilds the path with every point shifted, so (3,4) moved by (2,-1) becomes (5,3),
            // then replaces the route in one call.
            PathPointCursor points = edge.pointCursor();

            while(points.hasCurrent()) {
                Distance point = points.getCurrent();
                newPath.add(new Distance(point.x + x, point.y + y));
                points.next();
            }

            Router.graphOf(router).setEdgeRoute((Arc)owner, newPath);
        }

        if (kind == KIND_NODE) {
            Distance pos = Router.graphOf(router).getNodePosition((Node)owner);
            Router.graphOf(router).setNodeSize((Node)owner, new Distance(pos.x + x, pos.y + y));
        }

    }

    public Rect getBounds() {
        if (kind == KIND_CHAIN) {
            // Starting at the extreme doubles lets the first point set all four bounds; points
            // (1,5) and (4,2) give Rect(1,2,3,3).
            double x1 = Double.MAX_VALUE;
            double y1 = Double.MAX_VALUE;
            double x2 = -1.7976931348623157E308;
            double y2 = -1.7976931348623157E308;
            PathPointCursor pts = Router.graphOf(router).getEdgeRoute((Arc)owner).pointCursor();

            while(pts.hasCurrent()) {
                Distance point = pts.getCurrent();
                x1 = Math.min(x1, point.x);
                y1 = Math.min(y1, point.y);
                x2 = Math.max(x2, point.x);
                y2 = Math.max(y2, point.y);
                pts.next();
            }

            return new Rect(x1, y1, x2 - x1, y2 - y1);
        } else {
            Vertex node;
            // For the label kind, owner is the Vertex and data its Arc. The label box is placed
            // from the edge's points and the boxes of both end nodes.
            if (kind == KIND_LABEL) {
                Arc arc = (Arc)data;
                node = (Vertex)owner;
                return node.getLabelStrategy().placeLabel(node.getLabelModel().getBounds(), Router.graphOf(router).edgePointsOf(arc), Router.graphOf(router).nodeBoxOf(arc.getSource()), Router.graphOf(router).nodeBoxOf(arc.getTarget()), node.getUserData()).toRect();
            } else if (kind == KIND_EDGE) {
                // For the edge kind, owner is a GraphSource and data a Node. The source's outline
                // builds the box from its label model bounds and that node's box.
                Node edge = (Node)data;
                GraphSource source = (GraphSource)owner;
                return source.getOutline().createLabelBounds(source.getLabelModel().getBounds(), Router.graphOf(router).nodeBoxOf(edge), source.getUserData()).toRect();
            } else {
                // Any other kind, KIND_NODE included, uses the owner's node box as it stands.
                NodeLayout layout = Router.graphOf(router).nodeBoxOf(owner);
                return new Rect(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
            }
        }
    }

    public boolean intersects(Rect area) {
        if (kind == KIND_CHAIN) {
            // A chain tests each segment and stops at the first overlap, so an area inside the
            // path's bounding box but clear of every segment does not intersect.
            PathCursor seg = Router.graphOf(router).getEdgeRoute((Arc)owner).getSegments();

            while(seg.hasCurrent()) {
                if (seg.getCurrent().overlaps(area)) {
                    return true;
                }

                seg.next();
            }

            return false;
        } else {
            return Rect.intersects(area, this.getBounds());
        }
    }
}
