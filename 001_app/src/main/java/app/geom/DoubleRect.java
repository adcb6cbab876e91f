package app.geom;

/**
 * A rectangle that may be rotated: its anchor is the corner its up vector starts from, its height
 * runs along the up vector and its width along the up vector turned a quarter clockwise. With the
 * default up vector (0, -1) the anchor is the lower-left corner of an axis-parallel rectangle, the
 * y axis pointing down.
 */
public class DoubleRect {
    private double anchorX;
    private double anchorY;
    private double width;
    private double height;
    private double upX;
    private double upY;
    private boolean anchored;

    public DoubleRect() {
        this(0, 0, 0, 0);
    }

    public DoubleRect(double anchorX, double anchorY, double width, double height) {
        this(anchorX, anchorY, width, height, 0, -1);
    }

    /**
     * The up vector must have length 1.
     */
    public DoubleRect(double anchorX, double anchorY, double width, double height, double upX, double upY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.width = width;
        this.height = height;
        this.upX = upX;
        this.upY = upY;
    }

    public DoubleRect(Distance anchor, Bounds size) {
        this(anchor.getX(), anchor.getY(), size.getWidth(), size.getHeight());
    }

    public DoubleRect(Distance anchor, Bounds size, Distance up) {
        this(anchor.getX(), anchor.getY(), size.getWidth(), size.getHeight(), up.getX(), up.getY());
    }

    /**
     * A rectangle of the size centred on the point, turned so that its up vector points along the
     * given vector (mirira's EdgeGeometry lays a segment's box this way).
     */
    public DoubleRect(Distance center, Bounds size, Interval up) {
        this(0, 0, size.getWidth(), size.getHeight(), up.getDx() / up.length(), up.getDy() / up.length());
        setCenter(center);
    }

    public DoubleRect(DoubleRect other) {
        this(other.anchorX, other.anchorY, other.width, other.height, other.upX, other.upY);
    }

    /**
     * The axis-parallel rectangle, anchored at its lower-left corner.
     */
    public DoubleRect(Rect rect) {
        this(rect.getX(), rect.getY() + rect.getHeight(), rect.getWidth(), rect.getHeight());
    }

    public double getAnchorX() {
        return anchorX;
    }

    public double getAnchorY() {
        return anchorY;
    }

    public Distance getAnchor() {
        return new Distance(anchorX, anchorY);
    }

    public double getX() {
        return anchorX;
    }

    public double getY() {
        return anchorY;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getUpX() {
        return upX;
    }

    public double getUpY() {
        return upY;
    }

    public double getDirectionX() {
        return upX;
    }

    public double getDirectionY() {
        return upY;
    }

    /**
     * The size of the rectangle.
     */
    public Bounds getBounds() {
        return new Bounds(width, height);
    }

    public Bounds getSize() {
        return getBounds();
    }

    public void setAnchor(double x, double y) {
        anchorX = x;
        anchorY = y;
    }

    public void setAnchor(Distance anchor) {
        setAnchor(anchor.getX(), anchor.getY());
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(Bounds size) {
        setSize(size.getWidth(), size.getHeight());
    }

    public void setUpVector(double upX, double upY) {
        this.upX = upX;
        this.upY = upY;
    }

    /**
     * The angle in radians the rectangle is turned by from the default up vector, clockwise on
     * the screen.
     */
    public double getAngle() {
        return Math.atan2(upX, -upY);
    }

    /** The cosine of the angle the rectangle is turned by ({@link #getAngle()}). */
    public double getCos() {
        return Math.cos(getAngle());
    }

    /** The sine of the angle the rectangle is turned by. */
    public double getSin() {
        return Math.sin(getAngle());
    }

    /**
     * Turns the rectangle about its anchor so that it is rotated by the angle from the default up
     * vector.
     */
    public void setRotation(double angle) {
        upX = Math.sin(angle);
        upY = -Math.cos(angle);
    }

    /**
     * Moves the rectangle so that its center lies on the point.
     */
    public void setLocation(double centerX, double centerY) {
        setCenter(new Distance(centerX, centerY));
    }

    public void moveBy(double dx, double dy) {
        anchorX += dx;
        anchorY += dy;
    }

    public void setFrame(DoubleRect other) {
        anchorX = other.anchorX;
        anchorY = other.anchorY;
        width = other.width;
        height = other.height;
        upX = other.upX;
        upY = other.upY;
    }

    /**
     * The four corners, starting at the anchor and going up first.
     */
    public Distance[] getCorners() {
        double rightX = -upY, rightY = upX;
        double topX = anchorX + upX * height, topY = anchorY + upY * height;
        return new Distance[]{
            new Distance(anchorX, anchorY),
            new Distance(topX, topY),
            new Distance(topX + rightX * width, topY + rightY * width),
            new Distance(anchorX + rightX * width, anchorY + rightY * width)
        };
    }

    public Distance getCenter() {
        double rightX = -upY, rightY = upX;
        return new Distance(anchorX + (upX * height + rightX * width) / 2,
                            anchorY + (upY * height + rightY * width) / 2);
    }

    /**
     * Moves the rectangle so that its center lies on the given point.
     */
    public void setCenter(Distance center) {
        Distance c = getCenter();
        moveBy(center.getX() - c.getX(), center.getY() - c.getY());
    }

    /**
     * The smallest axis-parallel rectangle holding all four corners.
     */
    public Rect toRect() {
        Distance[] c = getCorners();
        double minX = c[0].x, minY = c[0].y, maxX = c[0].x, maxY = c[0].y;
        for (int i = 1; i < 4; i++) {
            minX = Math.min(minX, c[i].x);
            minY = Math.min(minY, c[i].y);
            maxX = Math.max(maxX, c[i].x);
            maxY = Math.max(maxY, c[i].y);
        }
        return new Rect(minX, minY, maxX - minX, maxY - minY);
    }

    /**
     * Whether the point lies inside or on the border, allowing the given tolerance.
     */
    public boolean contains(double x, double y, double eps) {
        double dx = x - anchorX, dy = y - anchorY;
        double alongUp = dx * upX + dy * upY;
        double alongRight = -dx * upY + dy * upX;
        return alongUp >= -eps && alongUp <= height + eps && alongRight >= -eps && alongRight <= width + eps;
    }

    public boolean contains(Distance p) {
        return contains(p.getX(), p.getY(), 0);
    }

    /**
     * Whether the boxes overlap by more than the tolerance in both directions.
     */
    public static boolean intersects(Rect a, Rect b, double eps) {
        return a.x + eps < b.x + b.width && b.x + eps < a.x + a.width
            && a.y + eps < b.y + b.height && b.y + eps < a.y + a.height;
    }

    /**
     * Whether the segment runs through the box shrunk by the tolerance on every side.
     */
    public static boolean intersects(Rect r, SweepInput s, double eps) {
        double x0 = r.x + eps, y0 = r.y + eps, x1 = r.x + r.width - eps, y1 = r.y + r.height - eps;
        if (x0 > x1 || y0 > y1)
            return false;
        Distance a = s.getStart(), b = s.getEnd();
        if (a.x >= x0 && a.x <= x1 && a.y >= y0 && a.y <= y1 || b.x >= x0 && b.x <= x1 && b.y >= y0 && b.y <= y1)
            return true;
        return Geometry.segmentsIntersect(a.x, a.y, b.x, b.y, x0, y0, x1, y0)
            || Geometry.segmentsIntersect(a.x, a.y, b.x, b.y, x1, y0, x1, y1)
            || Geometry.segmentsIntersect(a.x, a.y, b.x, b.y, x1, y1, x0, y1)
            || Geometry.segmentsIntersect(a.x, a.y, b.x, b.y, x0, y1, x0, y0);
    }

    /**
     * Whether the rotated box and the box meet, allowing the given tolerance between them: a side
     * of the rotated box runs through the box, or the box lies inside the rotated one.
     */
    public static boolean intersectsRect(DoubleRect box, Rect r, double eps) {
        Distance[] c = box.getCorners();
        for (int i = 0; i < 4; i++)
            if (intersects(r, new SweepInput(c[i], c[(i + 1) % 4]), -eps))
                return true;
        return box.contains(r.x, r.y, eps);
    }

    /**
     * Whether the boxes touch or overlap, allowing the given tolerance between them.
     */
    public static boolean near(Rect a, Rect b, double eps) {
        return a.x - eps <= b.x + b.width && b.x - eps <= a.x + a.width
            && a.y - eps <= b.y + b.height && b.y - eps <= a.y + a.height;
    }

    /**
     * Whether the box comes within the given distance of the other box: its enclosing box, grown
     * by the distance on every side, overlaps the other one.
     */
    public static boolean overlaps(DoubleRect box, Rect other, double distance) {
        return near(box.toRect(), other, distance);
    }

    /**
     * Whether the segment comes within the given distance of the box: it runs through the box's
     * enclosing box, grown by the distance on every side.
     */
    public static boolean overlaps(DoubleRect box, SweepInput segment, double distance) {
        Rect r = box.toRect();
        return intersects(new Rect(r.x - distance, r.y - distance, r.width + 2 * distance, r.height + 2 * distance), segment, 0);
    }

    /**
     * Whether the box keeps its anchor when it is resized.
     */
    public boolean isAnchored() {
        return anchored;
    }

    public void setAnchored(boolean anchored) {
        this.anchored = anchored;
    }

    /**
     * The box in the plane that encloses this one.
     */
    public SweepHandler asSweepHandler() {
        return new SweepHandler() {
            public Rect getBounds() {
                return toRect();
            }
        };
    }

    public String toString() {
        return "anchor: (" + anchorX + ", " + anchorY + ") size: " + width + " x " + height
            + " up: (" + upX + ", " + upY + ")";
    }
}
