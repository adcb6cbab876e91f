package app.sweep;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.Graph;

/**
 * Turns around the edges of a graph that its attribute {@link #FLIP_KEY} marks (true), so that a
 * layout that draws edges in their direction draws those the other way; {@link #apply} turns them
 * and, called again, turns them back.
 */
public class EdgeFlipper {
    public static final Object FLIP_KEY = "app.sweep.EdgeFlipper.FLIP_KEY";

    private final List flipped = new ArrayList();

    /**
     * Turns the marked edges around the first time, back the second time.
     */
    public void apply(Graph graph) {
        if (!flipped.isEmpty()) {
            for (int i = 0; i < flipped.size(); i++) {
                Arc a = (Arc) flipped.get(i);
                if (a.getGraph() == graph)
                    graph.reverseArc(a);
            }
            flipped.clear();
            return;
        }
        Attributes marks = graph.getAttribute(FLIP_KEY);
        if (marks == null)
            return;
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next())
            if (marks.getBool(c.getNode()))
                flipped.add(c.getNode());
        for (int i = 0; i < flipped.size(); i++)
            graph.reverseArc((Arc) flipped.get(i));
    }

    public boolean isFlipped() {
        return !flipped.isEmpty();
    }
}
