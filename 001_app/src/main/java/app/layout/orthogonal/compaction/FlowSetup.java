package app.layout.orthogonal.compaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.IntMap;
import app.graph.PathIterator;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import layout.orthogonal.flow.FlowContext;
import layout.orthogonal.flow.FlowContext.HalfEdge;
import layout.orthogonal.flow.FlowContext.Vertex;

/**
 * The settings of one compaction and its run: set up for a context (which keeps it), it lets the
 * rules refine the working drawing into rectangles, then gives each vertical segment (a chain of
 * vertices joined by north and south edges) an x and each horizontal segment a y with the
 * strategy: an edge running east keeps its end's segment at least one grid step right of its
 * start's, an edge running south one step below.
 */
public class FlowSetup {
    private CompactionStrategy strategy = new TreeStrategy();
    private Strategy rules;
    private LayoutContext graph;
    private long timeLimit = Long.MAX_VALUE;
    private int spacing = 1;
    private boolean compacted;
    private IntMap sizes;

    public void setStrategy(CompactionStrategy strategy) {
        this.strategy = strategy;
    }

    public CompactionStrategy getStrategy() {
        return strategy;
    }

    public void setRules(Strategy rules) {
        this.rules = rules;
    }

    public Strategy getRules() {
        return rules;
    }

    /**
     * The context to compact; it keeps this setup for its compaction.
     */
    public void setGraph(LayoutContext graph) {
        this.graph = graph;
        graph.setCompaction(this);
    }

    public LayoutContext getGraph() {
        return graph;
    }

    public void setTimeLimit(long timeLimit) {
        this.timeLimit = timeLimit;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    /**
     * The grid steps between two segments an edge joins.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * Whether grid lines without a vertex of the drawing are dropped.
     */
    public void setCompacted(boolean compacted) {
        this.compacted = compacted;
    }

    public boolean isCompacted() {
        return compacted;
    }

    public void setSizeMap(IntMap sizes) {
        this.sizes = sizes;
    }

    public IntMap getSizeMap() {
        return sizes;
    }

    public void compact(FlowContext flow) {
        if (rules != null)
            rules.refine(flow);
        assign(flow, true);
        assign(flow, false);
    }

    private void assign(FlowContext flow, boolean x) {
        List vertices = flow.getVertices();
        Map index = new HashMap();
        for (int i = 0; i < vertices.size(); i++)
            index.put(vertices.get(i), i);
        int[] parent = new int[vertices.size()];
        for (int i = 0; i < parent.length; i++)
            parent[i] = i;
        List constraints = new ArrayList();
        List along = new ArrayList();
        for (PathIterator c = flow.getEdges().cursor(); c.hasCurrent(); c.next()) {
            HalfEdge h = (HalfEdge) c.getCurrent();
            int a = (Integer) index.get(h.from), b = (Integer) index.get(h.to);
            if (h.direction.isVertical() == x)
                union(parent, a, b);
            else
                along.add(h.direction.matches(x ? PortSide.EAST : PortSide.SOUTH) ? new int[] {a, b} : new int[] {b, a});
        }
        Map segment = new HashMap();
        for (int i = 0; i < parent.length; i++) {
            int root = find(parent, i);
            if (!segment.containsKey(root))
                segment.put(root, segment.size());
        }
        for (int i = 0; i < along.size(); i++) {
            int[] e = (int[]) along.get(i);
            constraints.add(new double[] {(Integer) segment.get(find(parent, e[0])),
                    (Integer) segment.get(find(parent, e[1])), Math.max(1, spacing)});
        }
        double[] position = strategy.assign(segment.size(), constraints);
        for (int i = 0; i < vertices.size(); i++) {
            Vertex v = (Vertex) vertices.get(i);
            double p = position[(Integer) segment.get(find(parent, i))];
            if (x)
                v.x = p;
            else
                v.y = p;
        }
    }

    private static int find(int[] parent, int i) {
        while (parent[i] != i)
            i = parent[i] = parent[parent[i]];
        return i;
    }

    private static void union(int[] parent, int a, int b) {
        parent[find(parent, a)] = find(parent, b);
    }
}
