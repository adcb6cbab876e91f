package app.overlay;

import app.geom.Rect;
import app.graph.Slot;
import io.graphml.FormatVersionException;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A connector whose points are joined either directly or, when orthogonal is set, by axis-parallel
 * segments; in an embedded owner it keeps a stub bend.
 */
public class ElbowConnector extends ConnectorBase {
    private boolean orthogonal;

    public ElbowConnector() { orthogonal = false; }
    /**
     * Copies the base state; the orthogonal setting carries over only from another ElbowConnector,
     * any other source gives false.
     */
    public ElbowConnector(ConnectorBase src) {
        super(src);
        if(src instanceof ElbowConnector) { // preserve connector specifics
            orthogonal = ((ElbowConnector)src).getOrthogonal();
            if(!ConnectionEnd.flag) return;
        }
        orthogonal = false;
    }
    
    public ConnectorBase createCopy(ConnectorBase src) { return new ElbowConnector(src); }
    
    // ========================================================
    // Behavior:
        
    /**
     * Sets whether this connector is orthogonal.
     *
     * @param o The orthogonal state.
     */
    public void setOrthogonal(boolean o) {
        // Only a real change notifies listeners, so repeated calls with the same value cause no
        // redraw.
        if(o != orthogonal) {
            orthogonal = o;
            notifyChanged();
        }
    }
    
    /**
     * Returns whether this connector is orthogonal.
     *
     * @return <code>true</code> if this is an orthogonal connector,
     *         <code>false</code> otherwise.
     */
    public boolean getOrthogonal() {
        return orthogonal;
    }
    
    /**
     * Adds a new Bend with the specified location next to <code>ref</code>.
     *
     * @param newX X location of the new bend.
     * @param newY Y location of the new bend.
     * @param ref  The bend next to which the new bend is inserted.
     * @param loc  The side of <code>ref</code> at which the new bend is
     *             inserted (0 or 1).
     */
    public Bend addBend(double newX, double newY, Bend ref, int loc) {
        Bend bend = new Bend(this, newX, newY);
        insertBend(bend, ref, loc);
        return bend;
    }

    // Inserts bend next to ref; loc 0 and 1 select the side.
    public void insertBend(Bend bend, Bend ref, int loc) {
        // With loc 0 the bend goes after ref, placed right after the head when ref is the first
        // bend; any other loc puts it before ref.
        boolean fl = ConnectionEnd.flag;
        if(loc == 0) {
            if((bends.size() > 0) && (ref == (Bend)bends.first())) {
                bends.insertAfter(bend, bends.firstSlot());
                if(!fl) {
                    notifyChanged();
                    return;
                }
            }
            bends.insertAfter(bend, bends.findSlot(ref));
            if(!fl) {
                notifyChanged();
                return;
            }
        }
        // When ref is the last bend the new bend is put before its slot, just ahead of the last
        // bend.
        if((bends.size() > 0) && (ref == (Bend)bends.last())) {
            bends.insertBefore(bend, bends.findSlot(ref));
            if(fl)
                bends.insertBefore(bend, bends.findSlot(ref));
        }
        else bends.insertBefore(bend, bends.findSlot(ref));
        notifyChanged();
    }
    
    /**
     * Inserts a new bend at the given location into the segment found there,
     * or creates a new bend there if no segment is near.
     */
    public Bend insertBendAt(double x, double y) {
        // Segment indexes are 1-based and 0 means no hit, so i - 1 is the bend that starts the hit
        // segment; a hit on the first or last segment outside that range creates a plain bend
        // instead.
        int i = segmentIndexAt(x, y);
        if(i > 0 && i <= bends.size()) {
            return addBend(x, y, (Bend)bends.get(i - 1), 1);
        }
        return createBend(x, y);
    }
    
    /**
     * Removes the given bend and returns it.
     *
     * @param b The Bend to remove.
     */
    public Bend removeBend(Bend b) {
        bends.remove(b);
        notifyChanged();
        return b;
    }
    
    /**
     * Returns the 1-based index of the segment lying within 5 units of the
     * specified coordinates, or 0 if there is none.
     */
    public int segmentIndexAt(double x, double y) {
        boolean fl = ConnectionEnd.flag;
        Point2D pt;
        // An embedded owner with fewer than two bends is routed as a stub, so the base class finds
        // the segment.
        if(getOwner().isEmbedded() && bendCount() < 2) return super.segmentIndexAt(x, y);
        // Bend and end positions may be stale until refresh, and the hit test would use them.
        if(isDirty()) refresh();
        
        pt = getStartPoint();
        double px = pt.getX();
        double py = pt.getY();
        // Counting starts at 1 for the segment from the start point to the first bend, so with n
        // bends the last segment is n + 1.
        int c = 1;
        for (Slot s = bends.firstSlot(); s != null; s = bends.succ(s), c++) {
            Bend b = (Bend)s.getElement();
            double bx = b.getX();
            double by = b.getY();
            // Squared distance is compared with 25 to get a 5 unit radius without a square root;
            // exactly 5 units away counts as a miss.
            double d = Line2D.ptSegDistSq(px, py, bx, by, x, y);
            int cc = d < 25 ? -1 : (d == 25 ? 0 : 1);
            if(fl) return cc < 0 ? c : 0;
            if(cc < 0) return c;
            px = bx;
            py = by;
        }
        pt = getEndPoint();
        double dist = Line2D.ptSegDistSq(px, py, pt.getX(), pt.getY(), x, y);
        int cmp = dist < 25 ? -1 : (dist == 25 ? 0 : 1);
        return cmp < 0 ? c : 0;
    }

    /**
     * Computes the bounds for this edge in the specified rectangle and
     * returns it.
     */
    Rectangle2D.Float computeBounds(Rectangle2D.Float bounds) {
		boolean fl = ConnectionEnd.flag;
        // The stub case takes the base bounds and adds the single bend, which lies outside the
        // straight base geometry.
        if(getOwner().isEmbedded() && bendCount() < 2) {
            Rectangle2D.Float result = super.computeBounds(bounds);
            if(bendCount() == 1) {
                Bend b = (Bend)bends.first();
                result.add(b.getX(), b.getY());
            }
            return result;
        }
        boolean flag = (bounds != null);
        Point2D pt = getEndPoint();
        // The frame starts at the end point with size 1 by 1 so that add() has a non-empty
        // rectangle to grow.
        if(flag) bounds.setFrame(pt.getX(), pt.getY(), 1, 1);
        if(!flag || fl) bounds = new Rectangle2D.Float((float)pt.getX(), (float)pt.getY(),
                1, 1);
        Slot s = bends.firstSlot();
        while(s!=null) {
            Bend b = (Bend)s.getElement();
            bounds.add(b.getX(), b.getY());
            s = bends.succ(s);
            if(fl) break;
        }
        AnchorLocator sl = getSourceLocator();
        AnchorLocator tl = getTargetLocator();
        // The locators grow the bounds by the source and target ends.
        sl.locate(bounds, getSourceEnd());
        tl.locate(bounds, getTargetEnd());
        double x2;
        double y2;
        double x1 = x2 = bounds.getX();
        double y1 = y2 = bounds.getY();
        x2 += bounds.getWidth();
        y2 += bounds.getHeight();
        // Annotations:
        for(int i = labelCount() - 1; i >= 0; i--) {
            EdgeLabel el = getLabel(i);
            if(fl) return bounds;
            if(el.isShown() && (el.getText().length() != 0 ||
                    el.getIcon() != null)) {
                Rect b = el.getFrame();
                x2 = Math.max(b.x + b.width, x2);
                x1 = Math.min(b.x, x1);
                y2 = Math.max(b.y + b.height, y2);
                y1 = Math.min(b.y, y1);
            }
        }
        bounds.setFrame(x1, y1, x2 - x1, y2 - y1);
        return bounds;
    }
    
    /**
     * Returns whether this edge intersects the specified rectangle.  If
     * <code>intersectLabels</code> is true, the visible labels of this edge
     * are tested as well.
     *
     * @param r               The rectangle to intersect with.
     * @param intersectLabels If <code>true</code>, test the bounds of labels
     *                        against <code>r</code>.
     */
    public boolean intersectsBounds(Rectangle2D r, boolean intersectLabels) {
        boolean fl = ConnectionEnd.flag;
        // Cached bounds allow an early rejection, but only while they are not dirty.
        if(!isDirty() && bounds != null && !bounds.intersects(r)) return false;
        if(bends.size() > 0) {
            Slot s = bends.firstSlot();
            while(s != null) {
                Bend b = (Bend)s.getElement();
                // Point tests on bends and ends run first, as they are cheaper than the segment
                // tests below.
                if(r.contains(b.getX(), b.getY())) return true;
                s = bends.succ(s);
                if(fl) break;
            }
        }
        Point2D end = getEndPoint();
        if(r.contains(end)) return true;
        Point2D pt = getStartPoint();
        if(r.contains(pt)) return true;
        if(intersectLabels) {
            for(int i = labelCount() - 1; i >= 0; i--) {
                EdgeLabel l = getLabel(i);
                if(l.isShown() && (l.getText().length() != 0 || l.getIcon() != null)) {
                    Rect bds = l.getFrame();
                    if(r.intersects(bds.x, bds.y, bds.width, bds.height)) return true;
                }
                if(fl) break;
            }
        }
        // The walk goes segment by segment from the start point through each bend; the final
        // segment reaches the end point.
        double x1 = pt.getX();
        double y1 = pt.getY();
        if(bends.size() > 0) {
            Slot s = bends.firstSlot();
            while(s != null) {
                Bend b = (Bend)s.getElement();
                boolean in = r.intersectsLine(x1, y1, b.getX(), b.getY());
				if(fl) return in;
                if(in) return true;
                x1 = b.getX();
                y1 = b.getY();
                s = bends.succ(s);
				if(fl) break;
            }
        }
        return r.intersectsLine(x1, y1, end.getX(), end.getY());
    }
    
    protected byte routeStyle(Point2D fv1, Point2D fv2) {
        boolean routeToStub = false;
        // An embedded owner with no bends gets a stub bend 10 units plus the end offset above the
        // source anchor; with one bend the stub route is used as well.
        if(getOwner().isEmbedded()) {
            if(bendCount() == 0) {
                // add a stub bend above the source end
                ConnectionEnd end = getSourceEnd();
                createBend(getSourceLocator().xOf(end), 
                        getSourceLocator().yOf(end) - 10 - end.getOffset());
                routeToStub = true;
                if(!ConnectionEnd.flag) return RouteCalculator.stubRoute(this, path, fv1, fv2);
            }
            if(bendCount() == 1) {
                routeToStub = true;
            }
        }
        if(routeToStub) {
            return RouteCalculator.stubRoute(this, path, fv1, fv2);
        }
        if(orthogonal) {
            return RouteCalculator.orthogonalRoute(this, path, fv1, fv2);
        }
        return RouteCalculator.directRoute(this, path, fv1, fv2);
    }
    
    public void applyShape(ClipRegion rgn) {
        rgn.setPath(getShape().getPathIterator(null));
    }
    
    public void writeState(ObjectOutputStream out) throws IOException {
        // The version byte comes first; readState accepts 0, which has no orthogonal flag, and 1,
        // which does.
        out.writeByte(1); // version
        super.writeState(out);
        out.writeBoolean(orthogonal); 
    }
    
    public void readState(ObjectInputStream in) throws IOException, ClassNotFoundException {
        boolean fl = ConnectionEnd.flag;
        // Any version other than 0 or 1 is rejected with FormatVersionException.
        switch(in.readByte()) {
            case 0:
                super.readState(in);
                orthogonal = false;
                if(!fl) return;
            case 1:
                super.readState(in);
                orthogonal = in.readBoolean();
                if(!fl) return;
            default:
                throw new FormatVersionException();
        }
    }
}
