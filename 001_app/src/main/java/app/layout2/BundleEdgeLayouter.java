package app.layout2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;

/**
 * Bundles arcs: the arcs marked true under its key ({@link #createKey}) that join the same two
 * nodes run side by side, the spacing apart, each bent once at the middle of the line between the
 * node centres; a lone marked arc is drawn straight.
 */
public class BundleEdgeLayouter implements CoreLayouter {

    private final Object key = new Object();
    private double spacing;

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    /** The key under which the graph marks the arcs to bundle. */
    public Object createKey() {
        return key;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        Attributes marked = graph.getAttribute(key);
        if (marked == null)
            return;
        Map bundles = new LinkedHashMap();
        for (ArcIterator it = graph.arcIterator(); it.valid(); it.next()) {
            Arc a = it.current();
            if (!marked.getBool(a))
                continue;
            int s = a.getSource().getIndex(), t = a.getTarget().getIndex();
            List pair = List.of(Math.min(s, t), Math.max(s, t));
            List bundle = (List) bundles.get(pair);
            if (bundle == null)
                bundles.put(pair, bundle = new ArrayList());
            bundle.add(a);
        }
        for (Object o : bundles.values()) {
            List bundle = (List) o;
            for (int i = 0; i < bundle.size(); i++) {
                Arc a = (Arc) bundle.get(i);
                Polyline line = graph.getPolyline(a);
                line.clear();
                if (bundle.size() == 1)
                    continue;
                // the same side for every arc of the bundle, whichever way it points
                boolean reversed = a.getSource().getIndex() > a.getTarget().getIndex();
                Distance from = graph.getCenter(reversed ? a.getTarget() : a.getSource());
                Distance to = graph.getCenter(reversed ? a.getSource() : a.getTarget());
                double dx = to.x - from.x, dy = to.y - from.y, length = Math.hypot(dx, dy);
                if (length == 0)
                    continue;
                double offset = (i - (bundle.size() - 1) / 2.0) * spacing;
                Distance mid = Distance.midpoint(from, to);
                line.addPoint(mid.x - dy / length * offset, mid.y + dx / length * offset);
            }
        }
    }
}
