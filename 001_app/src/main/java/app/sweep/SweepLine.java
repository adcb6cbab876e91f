package app.sweep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The events of a sweep over the corners of orthogonal edge paths, kept in the order the sweep
 * meets them (by the smallest x their rectangle starts at).
 */
public class SweepLine {
    private final List events = new ArrayList();
    private boolean sorted = true;

    public void add(SweepEvent event) {
        events.add(event);
        sorted = false;
    }

    /**
     * The events in sweep order.
     */
    public List getEvents() {
        if (!sorted) {
            Collections.sort(events, new Comparator() {
                public int compare(Object a, Object b) {
                    return Double.compare(SweepEvent.getMinX((SweepEvent) a), SweepEvent.getMinX((SweepEvent) b));
                }
            });
            sorted = true;
        }
        return events;
    }

    public int size() {
        return events.size();
    }
}
