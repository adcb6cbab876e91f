package app.layout2.organic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import app.graph.Arc;
import app.graph.Node;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

/**
 * The GRIP layout (graph drawing with intelligent placement): a filtration of ever sparser node
 * sets, each a maximal set of nodes lying at least 2^i arcs apart, is placed from the sparsest up;
 * each newly added node starts at the barycentre of its nearest placed nodes and every level is
 * refined by forces among nearby nodes, cooling from the initial temperature over its rounds. The
 * drawing is centred on the origin and scaled so that arcs get the preferred length on average.
 */
public class OrganicParameters implements CoreLayouter {
    private int preferredEdgeLength = 60;
    private int initialRounds = 20;
    private int finalRounds = 30;
    private int initialTemperature = 20;
    private boolean smartInitialPlacement = true;
    private boolean useNodeSizes;
    private boolean deterministic = true;
    private boolean multiThreading;
    private final route.planner.ComponentStage componentStage = new route.planner.ComponentStage();

    public OrganicParameters() {
        componentStage.setCoreLayouter(new CoreLayouter() {
            public boolean canLayout(LayoutGraph graph) {
                return true;
            }

            public void doLayout(LayoutGraph graph) {
                layoutComponent(graph);
            }
        });
    }

    /**
     * The stage that lays out each connected component on its own and arranges them (its style).
     */
    public route.planner.ComponentStage getComponentStage() {
        return componentStage;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        componentStage.doLayout(graph);
    }

    private void layoutComponent(LayoutGraph graph) {
        int n = graph.nodeCount();
        if (n == 0)
            return;
        Node[] nodes = graph.getNodeArray();
        int[][] adjacency = adjacency(graph, nodes);
        int[][] hops = new int[n][];
        for (int i = 0; i < n; i++)
            hops[i] = bfs(adjacency, i);
        List levels = filtration(n, hops);
        Random random = deterministic ? new Random(0) : new Random();
        double[] x = new double[n], y = new double[n];
        boolean[] placed = new boolean[n];
        double unit = 1;
        for (int level = levels.size() - 1; level >= 0; level--) {
            int[] members = (int[]) levels.get(level);
            for (int k = 0; k < members.length; k++) {
                int v = members[k];
                if (placed[v])
                    continue;
                place(v, hops, placed, x, y, random, unit);
                placed[v] = true;
            }
            int rounds = level == 0 ? finalRounds : initialRounds;
            int radius = level == 0 ? 1 : (1 << level);
            refine(members, adjacency, hops, x, y, rounds, radius, unit, graph, nodes);
        }
        double length = 0;
        int arcs = 0;
        for (int v = 0; v < n; v++)
            for (int k = 0; k < adjacency[v].length; k++)
                if (adjacency[v][k] > v) {
                    length += Math.hypot(x[v] - x[adjacency[v][k]], y[v] - y[adjacency[v][k]]);
                    arcs++;
                }
        double scale = arcs > 0 && length > 0 ? preferredEdgeLength / (length / arcs) : preferredEdgeLength;
        double mx = 0, my = 0;
        for (int v = 0; v < n; v++) {
            mx += x[v] / n;
            my += y[v] / n;
        }
        LayoutUtil.clearBends(graph);
        for (int v = 0; v < n; v++)
            graph.setNodeCenterXY(nodes[v], (x[v] - mx) * scale, (y[v] - my) * scale);
    }

    /** The neighbours of each node by node position, arcs taken in either direction, loops left out. */
    private static int[][] adjacency(LayoutGraph graph, Node[] nodes) {
        int[][] adjacency = new int[nodes.length][];
        for (int v = 0; v < nodes.length; v++) {
            List list = new ArrayList();
            for (Arc a = nodes[v].firstOutEdge(); a != null; a = a.nextOut())
                if (!a.isLoop() && !list.contains(Integer.valueOf(a.getTarget().getIndex())))
                    list.add(Integer.valueOf(a.getTarget().getIndex()));
            for (Arc a = nodes[v].firstInEdge(); a != null; a = a.nextIn())
                if (!a.isLoop() && !list.contains(Integer.valueOf(a.getSource().getIndex())))
                    list.add(Integer.valueOf(a.getSource().getIndex()));
            adjacency[v] = new int[list.size()];
            for (int k = 0; k < list.size(); k++)
                adjacency[v][k] = ((Integer) list.get(k)).intValue();
        }
        return adjacency;
    }

    /** The number of arcs from the start to every node; unreachable nodes get the node count. */
    private static int[] bfs(int[][] adjacency, int start) {
        int[] d = new int[adjacency.length];
        Arrays.fill(d, adjacency.length);
        d[start] = 0;
        int[] queue = new int[adjacency.length];
        int head = 0, tail = 0;
        queue[tail++] = start;
        while (head < tail) {
            int v = queue[head++];
            for (int k = 0; k < adjacency[v].length; k++)
                if (d[adjacency[v][k]] > d[v] + 1) {
                    d[adjacency[v][k]] = d[v] + 1;
                    queue[tail++] = adjacency[v][k];
                }
        }
        return d;
    }

    /**
     * Level 0 holds all nodes; level i + 1 a maximal subset of level i whose nodes lie at least
     * 2^(i+1) arcs apart, down to a level of at most three nodes.
     */
    private static List filtration(int n, int[][] hops) {
        List levels = new ArrayList();
        int[] all = new int[n];
        for (int v = 0; v < n; v++)
            all[v] = v;
        levels.add(all);
        int[] current = all;
        for (int i = 1; current.length > 3; i++) {
            int apart = 1 << i;
            List chosen = new ArrayList();
            for (int k = 0; k < current.length; k++) {
                int v = current[k];
                boolean free = true;
                for (int j = 0; j < chosen.size() && free; j++)
                    free = hops[v][((Integer) chosen.get(j)).intValue()] >= apart;
                if (free)
                    chosen.add(Integer.valueOf(v));
            }
            if (chosen.size() == current.length)
                break;
            current = new int[chosen.size()];
            for (int k = 0; k < current.length; k++)
                current[k] = ((Integer) chosen.get(k)).intValue();
            levels.add(current);
        }
        return levels;
    }

    /** Puts a node at the barycentre of its three nearest placed nodes, or at random around the origin. */
    private void place(int v, int[][] hops, boolean[] placed, double[] x, double[] y, Random random, double unit) {
        int[] nearest = {-1, -1, -1};
        for (int w = 0; w < placed.length; w++) {
            if (!placed[w])
                continue;
            for (int k = 0; k < 3; k++)
                if (nearest[k] < 0 || hops[v][w] < hops[v][nearest[k]]) {
                    for (int j = 2; j > k; j--)
                        nearest[j] = nearest[j - 1];
                    nearest[k] = w;
                    break;
                }
        }
        double jitterX = (random.nextDouble() - 0.5) * unit, jitterY = (random.nextDouble() - 0.5) * unit;
        if (!smartInitialPlacement || nearest[0] < 0) {
            x[v] = jitterX * 4;
            y[v] = jitterY * 4;
            return;
        }
        double sx = 0, sy = 0;
        int count = 0;
        for (int k = 0; k < 3; k++)
            if (nearest[k] >= 0) {
                sx += x[nearest[k]];
                sy += y[nearest[k]];
                count++;
            }
        x[v] = sx / count + jitterX;
        y[v] = sy / count + jitterY;
    }

    /**
     * Rounds of forces on the nodes of one level: every pair closer than the radius (in arcs)
     * pulls towards its graph distance and pushes apart when too close; each node moves at most
     * the current temperature, which falls linearly over the rounds.
     */
    private void refine(int[] members, int[][] adjacency, int[][] hops, double[] x, double[] y, int rounds,
            int radius, double unit, LayoutGraph graph, Node[] nodes) {
        for (int round = 0; round < rounds; round++) {
            double temperature = initialTemperature / 10.0 * unit * (rounds - round) / rounds;
            for (int k = 0; k < members.length; k++) {
                int v = members[k];
                double fx = 0, fy = 0;
                for (int j = 0; j < members.length; j++) {
                    int w = members[j];
                    if (w == v)
                        continue;
                    int d = hops[v][w];
                    double dx = x[v] - x[w], dy = y[v] - y[w];
                    double dist = Math.max(Math.hypot(dx, dy), 1e-6);
                    double ideal = d * unit + (useNodeSizes ? size(graph, nodes, v, w) / preferredEdgeLength : 0);
                    if (d <= 2 * radius) {
                        double pull = (dist - ideal) / ideal;
                        fx -= dx / dist * pull;
                        fy -= dy / dist * pull;
                    } else if (dist < ideal) {
                        fx += dx / dist * (ideal - dist) / ideal;
                        fy += dy / dist * (ideal - dist) / ideal;
                    }
                }
                double f = Math.hypot(fx, fy);
                if (f > temperature) {
                    fx *= temperature / f;
                    fy *= temperature / f;
                }
                x[v] += fx;
                y[v] += fy;
            }
        }
    }

    private static double size(LayoutGraph graph, Node[] nodes, int v, int w) {
        return (Math.max(graph.getNodeWidth(nodes[v]), graph.getNodeHeight(nodes[v]))
            + Math.max(graph.getNodeWidth(nodes[w]), graph.getNodeHeight(nodes[w]))) / 2;
    }

    public int getPreferredEdgeLength() {
        return preferredEdgeLength;
    }

    public void setPreferredEdgeLength(int preferredEdgeLength) {
        this.preferredEdgeLength = preferredEdgeLength;
    }

    public int getInitialRounds() {
        return initialRounds;
    }

    public void setInitialRounds(int initialRounds) {
        this.initialRounds = initialRounds;
    }

    public int getFinalRounds() {
        return finalRounds;
    }

    public void setFinalRounds(int finalRounds) {
        this.finalRounds = finalRounds;
    }

    public int getInitialTemperature() {
        return initialTemperature;
    }

    public void setInitialTemperature(int initialTemperature) {
        this.initialTemperature = initialTemperature;
    }

    public void setSmartInitialPlacement(boolean smartInitialPlacement) {
        this.smartInitialPlacement = smartInitialPlacement;
    }

    public boolean isUseNodeSizes() {
        return useNodeSizes;
    }

    public void setUseNodeSizes(boolean useNodeSizes) {
        this.useNodeSizes = useNodeSizes;
    }

    public boolean isDeterministic() {
        return deterministic;
    }

    public void setDeterministic(boolean deterministic) {
        this.deterministic = deterministic;
    }

    /**
     * The layout runs on the calling thread either way; the switch is kept for the algorithm's
     * settings.
     */
    public void setMultiThreading(boolean multiThreading) {
        this.multiThreading = multiThreading;
    }
}
