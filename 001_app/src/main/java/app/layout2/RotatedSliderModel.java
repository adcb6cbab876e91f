package app.layout2;

import app.geom.Bounds;
import app.geom.Distance;
import app.geom.DoubleRect;
import app.graph.EdgeList;

/**
 * The slider model of edge labels: a label slides along the edge path, on the edge itself (mode
 * {@link #CENTER_SLIDER}), beside it on either side ({@link #SIDE_SLIDER}) or on its left side only
 * ({@link #SINGLE_SIDE_SLIDER}), left as seen from the source. The place is a {@link NodeSpec}: the
 * segment of the path (counted from 0 at the source; a negative number counts from the target, -1
 * being the last), the ratio along that segment, and whether the label lies on the right side
 * instead of the left (the inverting sign). Beside the edge, the label keeps the distance from it.
 * With auto rotation the label turns with its segment; the angle turns it further.
 */
public class RotatedSliderModel implements EdgeCostModel {
    public static final byte CENTER_SLIDER = 0;
    public static final byte SIDE_SLIDER = 1;
    public static final byte SINGLE_SIDE_SLIDER = 2;

    private final byte mode;
    private double distance = 2;
    private double angle;
    private boolean autoRotation;
    private boolean autoFlipping;
    private boolean distanceRelativeToEdge = true;

    public RotatedSliderModel(byte mode) {
        this.mode = mode;
    }

    public byte getMode() {
        return mode;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public boolean isAutoRotationEnabled() {
        return autoRotation;
    }

    public void setAutoRotation(boolean autoRotation) {
        this.autoRotation = autoRotation;
    }

    /**
     * Whether a turned label is flipped so that its text never stands upside down.
     */
    public boolean isAutoFlippingEnabled() {
        return autoFlipping;
    }

    public void setAutoFlipping(boolean autoFlipping) {
        this.autoFlipping = autoFlipping;
    }

    /**
     * Whether left and right are taken as seen from the source (true) or as above and below the
     * edge (false).
     */
    public boolean isDistanceRelativeToEdge() {
        return distanceRelativeToEdge;
    }

    public void setDistanceRelativeToEdge(boolean distanceRelativeToEdge) {
        this.distanceRelativeToEdge = distanceRelativeToEdge;
    }

    public Object createDefaultInfo() {
        return new NodeSpec(0, 0.5, false);
    }

    /**
     * The points of the edge path: the source end, the bends and the target end.
     */
    static Distance[] pathOf(Polyline edge, NodeLayout source, NodeLayout target) {
        Distance[] p = new Distance[edge.size() + 2];
        Distance s = edge.getStart(), t = edge.getEnd();
        p[0] = new Distance(source.getX() + source.getWidth() / 2 + s.getX(), source.getY() + source.getHeight() / 2 + s.getY());
        for (int i = 0; i < edge.size(); i++)
            p[i + 1] = edge.getPoint(i);
        p[p.length - 1] = new Distance(target.getX() + target.getWidth() / 2 + t.getX(), target.getY() + target.getHeight() / 2 + t.getY());
        return p;
    }

    public DoubleRect placeLabel(Bounds labelSize, Polyline edge, NodeLayout sourceNode, NodeLayout targetNode, Object data) {
        NodeSpec place = data instanceof NodeSpec ? (NodeSpec) data : (NodeSpec) createDefaultInfo();
        Distance[] p = pathOf(edge, sourceNode, targetNode);
        int segments = p.length - 1;
        int i = place.getRank() < 0 ? segments + place.getRank() : place.getRank();
        i = Math.max(0, Math.min(segments - 1, i));
        return boxAt(labelSize, p[i], p[i + 1], Math.max(0, Math.min(1, place.getWeight())), place.isLocked());
    }

    private DoubleRect boxAt(Bounds size, Distance a, Distance b, double ratio, boolean right) {
        double dx = b.getX() - a.getX(), dy = b.getY() - a.getY(), len = Math.sqrt(dx * dx + dy * dy);
        double ux = len == 0 ? 1 : dx / len, uy = len == 0 ? 0 : dy / len;
        // the left normal as seen from the source; screen y points down
        double nx = uy, ny = -ux;
        if (!distanceRelativeToEdge && ny > 0 || !distanceRelativeToEdge && ny == 0 && nx < 0) {
            nx = -nx;
            ny = -ny;
        }
        if (right) {
            nx = -nx;
            ny = -ny;
        }
        double w = size.getWidth(), h = size.getHeight();
        DoubleRect box = new DoubleRect(0, 0, w, h);
        double rotation = angle;
        if (autoRotation) {
            rotation += Math.atan2(uy, ux);
            if (autoFlipping && Math.cos(rotation) < 0)
                rotation += Math.PI;
        }
        if (rotation != 0)
            box.setRotation(rotation);
        double cx = a.getX() + dx * ratio, cy = a.getY() + dy * ratio;
        if (mode != CENTER_SLIDER) {
            app.geom.Rect r = box.toRect();
            double half = Math.abs(nx) * r.width / 2 + Math.abs(ny) * r.height / 2;
            cx += nx * (distance + half);
            cy += ny * (distance + half);
        }
        box.setCenter(new Distance(cx, cy));
        return box;
    }

    /**
     * The place on the path nearest to the box's center, on the side the center lies.
     */
    public Object computePolarData(DoubleRect box, Polyline edge, NodeLayout sourceNode, NodeLayout targetNode) {
        Distance c = box.getCenter();
        Distance[] p = pathOf(edge, sourceNode, targetNode);
        int best = 0;
        double bestRatio = 0.5, bestDistance = Double.MAX_VALUE;
        boolean right = false;
        for (int i = 0; i + 1 < p.length; i++) {
            double dx = p[i + 1].getX() - p[i].getX(), dy = p[i + 1].getY() - p[i].getY();
            double len2 = dx * dx + dy * dy;
            double t = len2 == 0 ? 0 : ((c.getX() - p[i].getX()) * dx + (c.getY() - p[i].getY()) * dy) / len2;
            t = Math.max(0, Math.min(1, t));
            double px = p[i].getX() + t * dx, py = p[i].getY() + t * dy;
            double d = Distance.distance(c.getX(), c.getY(), px, py);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
                bestRatio = t;
                // left of the segment when the cross product is negative in screen coordinates
                right = dx * (c.getY() - py) - dy * (c.getX() - px) > 0;
            }
        }
        return new NodeSpec(best, bestRatio, mode != CENTER_SLIDER && right && mode != SINGLE_SIDE_SLIDER);
    }

    /**
     * Places along every segment, spread so that the label fits between them, on each side the
     * mode allows.
     */
    public EdgeList createEdgeLabelLayouts(Vertex label, Polyline edge, NodeLayout sourceNode, NodeLayout targetNode) {
        EdgeList result = new EdgeList();
        Bounds size = label.getLabelModel().getBounds();
        Distance[] p = pathOf(edge, sourceNode, targetNode);
        for (int i = 0; i + 1 < p.length; i++) {
            double len = Distance.distance(p[i], p[i + 1]);
            int count = Math.max(1, Math.min(9, (int) (len / Math.max(1, Math.max(size.getWidth(), size.getHeight())))));
            for (int j = 0; j < count; j++) {
                double ratio = (j + 0.5) / count;
                for (int side = 0; side < (mode == SIDE_SLIDER ? 2 : 1); side++) {
                    NodeSpec place = new NodeSpec(i, ratio, side == 1);
                    result.add(new BasicEdgeData(boxAt(size, p[i], p[i + 1], ratio, side == 1), place, label));
                }
            }
        }
        return result;
    }
}
