package app.layout.organic;

import java.util.ArrayList;
import java.util.List;

import app.config.SeededRandom;
import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

/**
 * A spring embedder whose rounds run on several candidate layouts at once (LayoutWorker): each
 * round jitters a candidate, moves its nodes along their forces (repulsion between all nodes,
 * attraction along the arcs, limited to the step) and reports the energy left; the candidate of
 * the lowest energy is kept. Modes 1 and 3 leave disabled candidates as they are; split runs relax
 * the nodes and the arcs apart, otherwise the groups.
 */
class ParallelLayouter {
    private final LayoutGraph graph;
    private final SeededRandom random;
    private final int mode;
    private final boolean incremental;
    private final boolean split;
    private final double edgeLength;
    private double step;
    private final List groups = new ArrayList();
    private final List groupSprings = new ArrayList();
    private CandidateLayout best;
    private double bestEnergy = Double.MAX_VALUE;

    ParallelLayouter(LayoutGraph graph, int mode, boolean incremental, boolean split, double edgeLength, long seed) {
        this.graph = graph;
        this.mode = mode;
        this.incremental = incremental;
        this.split = split;
        this.edgeLength = edgeLength;
        this.step = edgeLength;
        this.random = new SeededRandom(seed);
    }

    /**
     * A candidate holding the graph's current centres.
     */
    CandidateLayout createLayout() {
        CandidateLayout layout = new CandidateLayout(graph.nodeCount());
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            layout.x[it.node().getIndex()] = graph.getCenterX(it.node());
            layout.y[it.node().getIndex()] = graph.getCenterY(it.node());
        }
        return layout;
    }

    /**
     * Runs the rounds on the candidates, each round with a smaller step, and writes the best
     * candidate's centres to the graph.
     */
    void run(List candidates, int rounds) {
        List workers = new ArrayList();
        for (int i = 0; i < candidates.size(); i++)
            workers.add(new LayoutWorker(this, (CandidateLayout) candidates.get(i)));
        for (int r = 0; r < rounds; r++) {
            for (int i = 0; i < workers.size(); i++)
                ((LayoutWorker) workers.get(i)).run();
            step = Math.max(1, step * 0.9);
        }
        if (best != null)
            for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next())
                graph.setNodeCenterXY(it.node(), best.x[it.node().getIndex()], best.y[it.node().getIndex()]);
    }

    synchronized void report(CandidateLayout layout, LayoutState state, double energy) {
        if (energy < bestEnergy) {
            bestEnergy = energy;
            best = layout.copy();
        }
    }

    static SeededRandom getRandom(ParallelLayouter owner) {
        return owner.random;
    }

    static LayoutGraph getConfig(ParallelLayouter owner) {
        return owner.graph;
    }

    static int getMode(ParallelLayouter owner) {
        return owner.mode;
    }

    static boolean isIncremental(ParallelLayouter owner) {
        return owner.incremental;
    }

    static boolean isSplit(ParallelLayouter owner) {
        return owner.split;
    }

    static List getGroups(ParallelLayouter owner) {
        return owner.groups;
    }

    static List getGroupSprings(ParallelLayouter owner) {
        return owner.groupSprings;
    }

    /**
     * Moves every node a little at random, a tenth of the step at most.
     */
    static void randomize(ParallelLayouter owner, CandidateLayout layout, LayoutState state, SeededRandom random) {
        double r = owner.step * 0.1;
        for (int i = 0; i < layout.x.length; i++) {
            layout.x[i] += random.nextDouble(-r, r);
            layout.y[i] += random.nextDouble(-r, r);
        }
    }

    /**
     * Moves the nodes along their forces and records the energy (the summed force lengths).
     */
    static void computeForces(ParallelLayouter owner, CandidateLayout layout, LayoutState state) {
        Node[] nodes = owner.graph.getNodeArray();
        int n = nodes.length;
        double[] fx = new double[layout.x.length];
        double[] fy = new double[layout.y.length];
        double k = owner.edgeLength;
        for (int i = 0; i < n; i++)
            for (int j = i + 1; j < n; j++) {
                int a = nodes[i].getIndex(), b = nodes[j].getIndex();
                double dx = layout.x[a] - layout.x[b], dy = layout.y[a] - layout.y[b];
                double d2 = Math.max(dx * dx + dy * dy, 0.01);
                double f = k * k / d2;
                fx[a] += dx * f;
                fy[a] += dy * f;
                fx[b] -= dx * f;
                fy[b] -= dy * f;
            }
        for (Arc arc : owner.graph.getArcArray()) {
            int a = arc.getSource().getIndex(), b = arc.getTarget().getIndex();
            double dx = layout.x[b] - layout.x[a], dy = layout.y[b] - layout.y[a];
            double d = Math.sqrt(dx * dx + dy * dy);
            double f = d / k;
            fx[a] += dx * f;
            fy[a] += dy * f;
            fx[b] -= dx * f;
            fy[b] -= dy * f;
        }
        double energy = 0;
        state.fx = state.fy = state.fz = 0;
        for (int i = 0; i < n; i++) {
            int a = nodes[i].getIndex();
            double len = Math.sqrt(fx[a] * fx[a] + fy[a] * fy[a]);
            energy += len;
            state.fx += fx[a];
            state.fy += fy[a];
            if (len > 0) {
                double move = Math.min(len, owner.step);
                layout.x[a] += fx[a] / len * move;
                layout.y[a] += fy[a] / len * move;
            }
        }
        state.energy = energy;
    }

    /**
     * Keeps the candidate's centre where the graph's was, so that the rounds do not drift.
     */
    static void applyLimits(ParallelLayouter owner, CandidateLayout layout, LayoutState state) {
        double cx = 0, cy = 0, gx = 0, gy = 0;
        int n = 0;
        for (NodeIterator it = owner.graph.nodes(); it.hasCurrent(); it.next(), n++) {
            int a = it.node().getIndex();
            cx += layout.x[a];
            cy += layout.y[a];
            gx += owner.graph.getCenterX(it.node());
            gy += owner.graph.getCenterY(it.node());
        }
        if (n == 0)
            return;
        for (int i = 0; i < layout.x.length; i++) {
            layout.x[i] += (gx - cx) / n;
            layout.y[i] += (gy - cy) / n;
        }
    }

    /**
     * Marks the nodes that moved in the round as movable.
     */
    static void relaxNodes(ParallelLayouter owner, CandidateLayout layout, LayoutState state, boolean[] movable) {
        for (NodeIterator it = owner.graph.nodes(); it.hasCurrent(); it.next()) {
            int a = it.node().getIndex();
            movable[a] = layout.x[a] != owner.graph.getCenterX(it.node()) || layout.y[a] != owner.graph.getCenterY(it.node());
        }
    }

    /**
     * Pulls the ends of each arc of a movable node toward the preferred length.
     */
    static void relaxSprings(ParallelLayouter owner, CandidateLayout layout, LayoutState state, boolean[] movable, LayoutState own) {
        for (Arc arc : owner.graph.getArcArray()) {
            int a = arc.getSource().getIndex(), b = arc.getTarget().getIndex();
            double dx = layout.x[b] - layout.x[a], dy = layout.y[b] - layout.y[a];
            double d = Math.sqrt(dx * dx + dy * dy);
            if (d == 0)
                continue;
            double c = (d - owner.edgeLength) / d * 0.25;
            if (movable[a]) {
                layout.x[a] += dx * c;
                layout.y[a] += dy * c;
            }
            if (movable[b]) {
                layout.x[b] -= dx * c;
                layout.y[b] -= dy * c;
            }
            own.energy += Math.abs(d - owner.edgeLength);
        }
    }

    /**
     * Moves each group (a list of nodes) as a whole toward its members' mean.
     */
    static void relaxGroups(ParallelLayouter owner, List groups, CandidateLayout layout, LayoutState state, boolean[] movable) {
        for (int g = 0; g < groups.size(); g++) {
            List members = (List) groups.get(g);
            double mx = 0, my = 0;
            for (int i = 0; i < members.size(); i++) {
                int a = ((Node) members.get(i)).getIndex();
                mx += layout.x[a];
                my += layout.y[a];
            }
            mx /= Math.max(1, members.size());
            my /= Math.max(1, members.size());
            for (int i = 0; i < members.size(); i++) {
                int a = ((Node) members.get(i)).getIndex();
                if (movable == null || movable[a]) {
                    layout.x[a] += (mx - layout.x[a]) * 0.1;
                    layout.y[a] += (my - layout.y[a]) * 0.1;
                }
            }
        }
    }

    /**
     * Pulls the pairs of nodes the group springs join (arrays of two nodes) together.
     */
    static void relaxGroupSprings(ParallelLayouter owner, List springs, CandidateLayout layout, LayoutState state, boolean[] movable, LayoutState own) {
        for (int s = 0; s < springs.size(); s++) {
            Node[] pair = (Node[]) springs.get(s);
            int a = pair[0].getIndex(), b = pair[1].getIndex();
            double dx = layout.x[b] - layout.x[a], dy = layout.y[b] - layout.y[a];
            if (movable == null || movable[a]) {
                layout.x[a] += dx * 0.05;
                layout.y[a] += dy * 0.05;
            }
            if (movable == null || movable[b]) {
                layout.x[b] -= dx * 0.05;
                layout.y[b] -= dy * 0.05;
            }
            own.energy += Math.sqrt(dx * dx + dy * dy);
        }
    }
}
