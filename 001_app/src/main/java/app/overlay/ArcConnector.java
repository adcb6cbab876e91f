/*
 * Draws an edge as one quadratic curve between its two anchor points, shaped by a single bend that
 * always lies on the curve at its middle. recalculate derives the end points, chord midpoint,
 * offset, bend and control point from the anchors and the active mode. updateBendPoint works the
 * other way, turning a dragged bend back into a height or ratio. routeStyle recalculates, flattens
 * the curve into path and passes it to RouteCalculator. Mode, ratio and height are what gets
 * persisted; the cached geometry is rebuilt after reading.
 */
package app.overlay;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import io.graphml.FormatVersionException;

/**
 * An arced edge.
 */
public class ArcConnector extends ConnectorBase {
    
    /**
     * Geometry cached by the last recalculate; updateBendPoint reads it, so it reflects the
     * anchors as of that call.
     */
    private float startX, startY, endX, endY;
    private float ratio, height;
    private float midX, midY, dx, dy;
    private float offsetY, offsetX;
    private float controlX, controlY;
    private byte mode;
    /**
     * The arc's only bend, also kept as the sole entry of bends, so moving it moves the drawn
     * handle.
     */
    Bend bendPoint;
    
    public static final byte MODE_FIXED_HEIGHT = 0;
    public static final byte MODE_FIXED_RATIO = 1;
    
    public ArcConnector() { this(MODE_FIXED_RATIO); }
    public ArcConnector(byte mode) {
        initDefaults();
        this.mode = mode;
    }
    public void onInit() {
    }
    /**
     * Cached geometry is copied only when the source has exactly one bend; otherwise the new bend
     * starts at the origin until recalculate places it. Either way bends is reset to hold just
     * this arc's bend.
     */
    public ArcConnector(ConnectorBase src) {
        super(src);
        if(src instanceof ArcConnector) {
            ArcConnector c = (ArcConnector)src;
            mode = c.getMode();
            ratio = c.getRatio();
            height = c.getHeight();
            
            if(c.bendCount() == 1) {
                bendPoint = new Bend(this, c.bendPoint.getX(), c.bendPoint.getY());
                startX = c.startX;
                endX = c.endX;
                startY = c.startY;
                endY = c.endY;
                midX = c.midX;
                midY = c.midY;
                dx = c.dx;
                dy = c.dy;
                offsetX = c.offsetX;
                offsetY = c.offsetY;
                controlX = c.controlX;
                controlY = c.controlY;
            }
            else {
                bendPoint = new Bend(this, 0, 0);
            }
            bends.clear();
            bends.add(bendPoint);
            if(!ConnectionEnd.flag) return;
        }
        // Reached for sources that are not arcs, which get the default ratio, height, bend and
        // mode.
        initDefaults();
    }
    
    public ConnectorBase createCopy(ConnectorBase src) { return new ArcConnector(src); }
    
    
    private void initDefaults() {
        ratio = 1;
        height = 30;
        bendPoint = new Bend(this, 0, 0);
        bends.clear();
        bends.add(bendPoint);
        mode = MODE_FIXED_RATIO;
    }
    
    // ========================================================
    // Behavior:
    
    public void setMode(byte newMode) {
        // recalculate derives the value the new mode does not fix (height from ratio or ratio from
        // height), so switching keeps the current shape.
        if(mode != newMode) {
            mode = newMode;
            recalculate();
            notifyChanged();
        }
    }
    
    public byte getMode() { return mode; }
    public float getRatio() { return ratio; }
    /**
     * Neither setter recalculates; the shape follows on the next recalculate, for example from
     * routeStyle.
     */
    public void setRatio(float f) { ratio = f; notifyChanged(); }
    public void setHeight(float h) { height = h; notifyChanged(); }
    public float getHeight() { return height; }
    
    /**
     * An arc has a single fixed bend, so no bend is added.
     *
     * @return <code>null</code>.
     */
    public Bend addBend(double x, double y, Bend ref, int loc) { return null; }
    /**
     * Kept empty so the single bend stays the only bend.
     */
    public void insertBend(Bend bend, Bend ref, int loc) {}
    
    /**
     * An arc has a single fixed bend, so no bend is inserted.
     *
     * @return <code>null</code>.
     */
    public Bend insertBendAt(double x, double y) { return null; }
    
    /**
     * The bend of an arc cannot be removed.
     *
     * @param b The Bend to remove.
     * @return <code>null</code>.
     */
    public Bend removeBend(Bend b) { return null; }
    
    /**
     * The one handle is the bend point.
     */
    public int handleCount() { return 1; }
    
    /**
     * Updates the height or ratio of the arc from the current position of
     * its bend point.
     *
     * @param b The moved bend.
     * @param x Not used.
     * @param y Not used.
     */
    public void updateBendPoint(Bend b, double x, double y) {
        boolean fl = ConnectionEnd.flag;
        // Only user-defined bends drive the shape, and only while both ends are attached.
        if(!b.isUserDefined()) return;
        if(getTargetEnd().isDetached() || getSourceEnd().isDetached()) return;
        
        double distance;
        distance = Line2D.ptLineDist(startX, startY, endX, endY,
                bendPoint.getX(), bendPoint.getY());
        // When the distance to the start-end line comes out as NaN, the distance from the bend to
        // the start point is used instead.
        if(Double.isNaN(distance))
            distance = (float)Math.sqrt((startX - bendPoint.getX()) * (startX - bendPoint.getX()) +
                    (startY - bendPoint.getY()) * (startY - bendPoint.getY()));
        // Side of the line from start to end on which the bend point lies
        int direction = Line2D.relativeCCW(startX, startY, endX, endY,
                bendPoint.getX(), bendPoint.getY());
        // Example in fixed ratio: distance 25, chord 100, direction 1 gives ratio 4 * 25 / 100 =
        // 1, which recalculate turns back into an offset of 25.
        double chord = (float)Math.sqrt(dx * dx + dy * dy);

        switch(mode) {
            case MODE_FIXED_HEIGHT:
                if(direction != 0) {
                    // The side of the line gives the height its sign; a bend exactly on the line
                    // gets the plain, unsigned distance instead.
                    height = direction * (float)distance;
                    if(!fl) {
                        recalculate();
                        return;
                    }
                }
                height = (float)distance;
                if(fl) break;
                recalculate(); return;
            case MODE_FIXED_RATIO:
                break;
            default:
                recalculate(); return;
        }
        // A zero-length chord leaves ratio unchanged, avoiding a division by zero.
        if(chord > 0.0) {
            ratio = (float)(direction * 4 * (distance / chord));
        }
        recalculate();
    }
    
    // Recomputes the end points, the bend point and the control point of the
    // arc from the current mode.
    private void recalculate() {
        boolean fl = ConnectionEnd.flag;
        // Without an owner whose parent node is set, nothing is recomputed and the cached values
        // stay as they were.
        if(getOwner() == null || getOwner().getParentNode() == null) return;
        ConnectionEnd end = getSourceEnd();
        ConnectionEnd end2 = getTargetEnd();
        AnchorLocator sLocator = getSourceLocator();
        AnchorLocator tLocator = getTargetLocator();
        startX = (float)sLocator.xOf(end);
        startY = (float)sLocator.yOf(end);
        endX = (float)tLocator.xOf(end2);
        endY = (float)tLocator.yOf(end2);
        dx = endX - startX;
        dy = endY - startY;
        midX = startX + dx / 2f;
        midY = startY + dy / 2f;
        switch(mode) {
            case ArcConnector.MODE_FIXED_RATIO:
                // The offset is perpendicular to the chord. Example: start (0,0), end (100,0),
                // ratio 1 gives offset (0,-25), height 25, bend (50,-25) and control (50,-50).
                offsetX = 0.25f * ratio * dy;
                offsetY = 0.25f * ratio * -dx;
                height = (float)Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                // A negative ratio puts the bend on the other side, shown as a negative height.
                if(ratio < 0) {
                    height = -height;
                    if(!fl) break;
                }
                else break;
            case ArcConnector.MODE_FIXED_HEIGHT:
                double chord = Math.sqrt(dx * dx + dy * dy);
                if(chord > 0.0) {
					// Example: height 30, chord 100 gives 0.3 and offset (0,-30); the stored ratio
					// becomes 1.2, matching fixed-ratio mode where 0.25 * 1.2 * 100 = 30.
					ratio = (float)(height / chord);
                    offsetX = ratio * dy;
                    offsetY = -ratio * dx;
                    ratio = ratio * 4;
                    if(fl) {
                        offsetX = 0f;
                        offsetY = 0f;
                    }
                }
                else {
                    offsetX = 0f;
                    offsetY = 0f;
                }
                break;
        }
        bendPoint.x = midX + offsetX;
        bendPoint.y = midY + offsetY;
        // The control point is twice the offset from the midpoint, so the quadratic curve passes
        // through the bend at its middle: 0.25 start + 0.5 control + 0.25 end = mid + offset.
        controlX = (float)(bendPoint.getX() + offsetX);
        controlY = (float)(bendPoint.getY() + offsetY);
    }
    
    protected byte routeStyle(Point2D fv1, Point2D fv2) {
        boolean fl = ConnectionEnd.flag;
        recalculate();
        GeneralPath arc = new GeneralPath(GeneralPath.WIND_NON_ZERO, 5);
        arc.moveTo(startX, startY);
        arc.quadTo(controlX, controlY, endX, endY);
        // A flatness of 1 splits the curve into line segments that stay within one unit of it.
        PathIterator it = arc.getPathIterator(null, 1);
        float[] coords = ScratchPool.current().matrix;
        // The first segment is the move to the start point, so path begins there before the lines
        // are added.
        it.currentSegment(coords);
        it.next();
        path.reset();
        path.moveTo(coords[0], coords[1]);
        while (!it.isDone()) {
            it.currentSegment(coords);
            it.next();
            if(fl) break;
            path.lineTo(coords[0], coords[1]);
        }
        // the flattened arc is passed on while the field gets a fresh path
        return RouteCalculator.routeAlongPath(this, path,
                path = new GeneralPath(GeneralPath.WIND_NON_ZERO, bendCount() + 4), fv1, fv2);
    }
    
    /**
     * Maps each mode constant to its display label.
     */
    public static Map modeNames() {
		Map map = new HashMap(5);
		map.put(new Byte(MODE_FIXED_RATIO), "Fixed Ratio");
		map.put(new Byte(MODE_FIXED_HEIGHT), "Fixed Height");
		return map;
	}
    
    public void writeState(ObjectOutputStream out) throws IOException {
        // The version byte comes first, then the base state, mode, ratio and height; readState
        // reads them back in this order.
        out.writeByte(1); // version
        super.writeState(out);
        out.writeByte(mode);
        out.writeFloat(ratio);
        out.writeFloat(height);
    }

    public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        boolean fl = ConnectionEnd.flag;
        byte v;
        switch(in.readByte()) {
            case 0:
                // Version 0 has an extra byte ahead of the base state that is read and discarded.
                in.readByte();
                super.readState(in);
                v = in.readByte();
                ratio = in.readFloat();
                height = in.readFloat();
                setMode(v);
                if(!fl) break;
            case 1:
                super.readState(in);
                v = in.readByte();
                ratio = in.readFloat();
                height = in.readFloat();
                setMode(v);
                if(!fl) break;
            default:
                // Any version other than 0 or 1 is rejected.
                throw new FormatVersionException();
        }
        // setMode recalculates only when the mode changes, so this call also rebuilds the geometry
        // when the stored mode equals the current one.
        recalculate();
        notifyChanged();
    }
}
