package app.sweep;

import java.util.ArrayList;
import java.util.Collection;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.Graph;

/**
 * A step the orthogonal layouter ({@link SweepLayer#setMerger}) runs around the layout of each
 * component: {@link #applyTo} reads, for every arc of the working copy, the list of groups its
 * edge belongs to from the target (edge of the layout graph to a collection of group ids, or
 * nothing), and {@link #finish} writes the lists back for the edges, after subclasses moved them
 * between arcs (see {@link #mergeGroups}). Without a target there are no groups to carry.
 */
public abstract class LayoutMerger {
    protected LayoutContext context;
    protected Graph graph;
    protected CapacityMap groups;
    protected ArcLookup arcLookup;
    protected boolean done;
    private Object target;

    /**
     * The map of the groups (edge to collection), or null.
     */
    public void setTarget(Object target) {
        this.target = target;
    }

    public Object getTarget() {
        return target;
    }

    public void applyTo(LayoutContext context) {
        this.context = context;
        graph = context.getGraph();
        groups = graph.createCapacityMap();
        arcLookup = new ArcLookup(context);
        done = false;
        if (target instanceof Attributes)
            for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next()) {
                Arc arc = c.getNode();
                Arc edge = context.getOriginalEdge(arc);
                Object list = edge == null ? null : ((Attributes) target).get(edge);
                if (list instanceof Collection && !context.getLayoutGraph().isDummy(arc))
                    groups.set(arc, new ArrayList((Collection) list));
            }
    }

    /**
     * Moves the group lists between the arcs of the copy before they are written back.
     */
    protected abstract void mergeGroups();

    /**
     * Writes the group lists back to the edges they belong to and releases the copy's map.
     */
    public void finish() {
        if (groups == null)
            return;
        if (target instanceof CapacityMap)
            for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next()) {
                Arc arc = c.getNode();
                Object list = groups.get(arc);
                Arc edge = context.getOriginalEdge(arc);
                if (list != null && edge != null)
                    ((CapacityMap) target).set(edge, list);
            }
        graph.disposeEdgeMap(groups);
        groups = null;
        done = true;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Finds the arc of the copy that stands for an edge: the arc itself, or its twin when the arc
     * is the reverse twin made by the embedding.
     */
    public static class ArcLookup {
        private final LayoutContext context;

        ArcLookup(LayoutContext context) {
            this.context = context;
        }

        public Arc find(Arc arc) {
            if (arc != null && context.getLayoutGraph().isDummy(arc)) {
                Arc twin = context.getTwin(arc);
                if (twin != null)
                    return twin;
            }
            return arc;
        }
    }
}
