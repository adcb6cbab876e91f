package app.layout2;

import java.util.HashMap;
import java.util.Map;

/**
 * Adapts the preferred placement ({@link EventPoint}) of edge labels while a layout runs in some
 * direction. {@link #apply(LayoutGraph, SweepItem, Side)} gives a label the placement its
 * descriptor asks for, turned to the direction the edge runs in, and keeps the label's own
 * descriptor until {@link #clear} (puts it back) or {@link #release} (forgets it).
 * <p>
 * The descriptor passes {@link #apply(EventPoint)}, {@link #configure(EventPoint)} and
 * {@link #filter(EventPoint)} in this order; the last one copies it. Subclasses override one of
 * the three, call the inherited one and change the copy it returns (for instance put a label that
 * belongs to the start of its edge near the source).
 */
public class Phase {
    private final Map saved = new HashMap();

    /**
     * Whether the layout orientation is mirrored: bit orientation (0 top to bottom, 1 right to
     * left, 2 bottom to top, 3 left to right) of the mask is set.
     */
    public static boolean isValid(byte orientation, int mirrorMask) {
        return orientation >= 0 && orientation < 32 && (mirrorMask & (1 << orientation)) != 0;
    }

    /**
     * The descriptor to use for a label whose own descriptor is the given one.
     */
    public EventPoint adjust(EventPoint point) {
        return apply(point);
    }

    protected EventPoint apply(EventPoint point) {
        return configure(point);
    }

    protected EventPoint configure(EventPoint point) {
        return filter(point);
    }

    protected EventPoint filter(EventPoint point) {
        return point == null ? new EventPoint((byte) 0, (byte) 0) : new EventPoint(point);
    }

    /**
     * Gives the label the adjusted descriptor. For an edge running up or left (seen in the
     * layout's direction) the sides of the edge swap, so a label kept off the left side is kept
     * off the right one and the other way round.
     */
    public void apply(app.graph.Graph graph, SweepItem item, Side direction) {
        EventPoint own = item.getEventPoint();
        if (!saved.containsKey(item))
            saved.put(item, own);
        EventPoint p = adjust(own);
        if (direction == Side.UP || direction == Side.LEFT) {
            byte flags = p.getFlags();
            byte swapped = (byte) (flags & ~(EventPoint.NOT_LEFT | EventPoint.NOT_RIGHT));
            if ((flags & EventPoint.NOT_LEFT) != 0)
                swapped |= EventPoint.NOT_RIGHT;
            if ((flags & EventPoint.NOT_RIGHT) != 0)
                swapped |= EventPoint.NOT_LEFT;
            EventPoint turned = new EventPoint(p.getKind(), swapped);
            turned.setExtent(p.getExtent());
            p = turned;
        }
        item.setEventPoint(p);
    }

    /**
     * Puts the label's own descriptor back.
     */
    public void clear(LayoutGraph graph, SweepItem item) {
        if (saved.containsKey(item))
            item.setEventPoint((EventPoint) saved.remove(item));
    }

    /**
     * Forgets the label's own descriptor; the adjusted one stays.
     */
    public void release(Object item) {
        saved.remove(item);
    }
}
