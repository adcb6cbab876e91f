package app.graph.route;

/**
 * How the edge router lays out one edge (or every edge without one of its own, as the router's
 * default): the routing style ({@link #ORTHOGONAL}, {@link #OCTILINEAR} or {@link #CURVED}), the
 * distances it keeps to other edges and to node corners, the least lengths of its first and last
 * segments, the length of the diagonal pieces of an octilinear route, and whether its path may
 * only go one way horizontally or vertically ({@link #getMonotonicRestriction()}).
 */
public class NodeBox {
    public static final byte ORTHOGONAL = 0;
    public static final byte OCTILINEAR = 1;
    public static final byte CURVED = 2;

    public static final byte MONOTONIC_NONE = 0;
    public static final byte MONOTONIC_VERTICAL = 1;
    public static final byte MONOTONIC_HORIZONTAL = 2;
    public static final byte MONOTONIC_BOTH = 3;

    private byte routingStyle = ORTHOGONAL;
    private byte routingPolicy;
    private byte monotonicRestriction = MONOTONIC_NONE;
    private double minimalEdgeToEdgeDistance = 3;
    private double minimalNodeCornerDistance = 3;
    private double minimalFirstSegmentLength = 5;
    private double minimalLastSegmentLength = 10;
    private double preferredPolylineSegmentLength = 30;
    private double curveUTurnSymmetry;
    private byte curveConnectionStyle;
    private byte curveEndStyle;
    private LayoutBounds penaltySettings = LayoutBounds.DEFAULT.copy();

    public NodeBox copy() {
        NodeBox c = new NodeBox();
        c.routingStyle = routingStyle;
        c.routingPolicy = routingPolicy;
        c.monotonicRestriction = monotonicRestriction;
        c.minimalEdgeToEdgeDistance = minimalEdgeToEdgeDistance;
        c.minimalNodeCornerDistance = minimalNodeCornerDistance;
        c.minimalFirstSegmentLength = minimalFirstSegmentLength;
        c.minimalLastSegmentLength = minimalLastSegmentLength;
        c.preferredPolylineSegmentLength = preferredPolylineSegmentLength;
        c.curveUTurnSymmetry = curveUTurnSymmetry;
        c.curveConnectionStyle = curveConnectionStyle;
        c.curveEndStyle = curveEndStyle;
        c.penaltySettings = penaltySettings.copy();
        c.intermediatePoints = intermediatePoints;
        return c;
    }

    public NodeBox createCopy() {
        return copy();
    }

    public byte getRoutingStyle() {
        return routingStyle;
    }

    public void setRoutingStyle(byte routingStyle) {
        if (routingStyle < ORTHOGONAL || routingStyle > CURVED)
            throw new IllegalArgumentException("Unknown routing style: " + routingStyle);
        this.routingStyle = routingStyle;
    }

    /**
     * 0: route every edge anew; 1: keep edges whose route already avoids the nodes; 2: keep them
     * unless they cross another edge.
     */
    public byte getRoutingPolicy() {
        return routingPolicy;
    }

    public void setRoutingPolicy(byte routingPolicy) {
        this.routingPolicy = routingPolicy;
    }

    public byte getMonotonicRestriction() {
        return monotonicRestriction;
    }

    public void setMonotonicPathRestriction(byte restriction) {
        if (restriction < MONOTONIC_NONE || restriction > MONOTONIC_BOTH)
            throw new IllegalArgumentException("Unknown monotonic restriction: " + restriction);
        this.monotonicRestriction = restriction;
    }

    public double getMinimalEdgeToEdgeDistance() {
        return minimalEdgeToEdgeDistance;
    }

    public void setMinimalEdgeToEdgeDistance(double distance) {
        this.minimalEdgeToEdgeDistance = distance;
    }

    public double getMinimalNodeCornerDistance() {
        return minimalNodeCornerDistance;
    }

    public void setMinimalNodeCornerDistance(double distance) {
        this.minimalNodeCornerDistance = distance;
    }

    public double getMinimalFirstSegmentLength() {
        return minimalFirstSegmentLength;
    }

    public void setMinimalFirstSegmentLength(double length) {
        this.minimalFirstSegmentLength = length;
    }

    public double getMinimalLastSegmentLength() {
        return minimalLastSegmentLength;
    }

    public void setMinimalLastSegmentLength(double length) {
        this.minimalLastSegmentLength = length;
    }

    /**
     * The length of the diagonal pieces that cut the corners of an octilinear route.
     */
    public double getPreferredPolylineSegmentLength() {
        return preferredPolylineSegmentLength;
    }

    public void setPreferredPolylineSegmentLength(double length) {
        this.preferredPolylineSegmentLength = length;
    }

    public double getCurveUTurnSymmetry() {
        return curveUTurnSymmetry;
    }

    public void setCurveUTurnSymmetry(double symmetry) {
        this.curveUTurnSymmetry = symmetry;
    }

    public byte getCurveConnectionStyle() {
        return curveConnectionStyle;
    }

    public void setCurveConnectionStyle(byte style) {
        this.curveConnectionStyle = style;
    }

    public byte getCurveEndStyle() {
        return curveEndStyle;
    }

    public void setCurveEndStyle(byte style) {
        this.curveEndStyle = style;
    }

    public LayoutBounds getPenaltySettings() {
        return penaltySettings;
    }

    public void setPenaltySettings(LayoutBounds penaltySettings) {
        this.penaltySettings = penaltySettings;
    }

    private app.layout2.Polyline intermediatePoints;

    /**
     * The points the edge's route passes through (null: none).
     */
    public app.layout2.Polyline getIntermediatePoints() {
        return intermediatePoints;
    }

    public void setIntermediatePoints(app.layout2.Polyline points) {
        this.intermediatePoints = points;
    }
}
