package app.layout2.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.layout2.CoreLayouter;
import app.layout2.EdgeCost;
import app.layout2.LayoutGraph;
import app.layout2.LayoutOptions;

/**
 * Force-directed edge bundling: the nodes stay; each edge whose {@link EdgeCost} is active (the
 * graph's map under {@link LayoutOptions#EDGE_COST_KEY}, else the options' default cost) becomes a
 * polyline whose points attract the matching points of compatible edges (similar in direction,
 * length and place, and in sight of each other) and are held to their neighbours by springs. The
 * points are about doubled in each cycle and the step halved; the quality sets the number of cycles, the
 * strength how far the result keeps to the bundle rather than the straight line, and the maximum
 * duration (0 for none) stops the iterations early.
 */
public class OuterLayout implements CoreLayouter {
    private static final double COMPATIBILITY_THRESHOLD = 0.6;
    private static final double SPRING = 0.1;

    private final LayoutOptions bundlingOptions = new LayoutOptions();
    private long maximumDuration;

    public OuterLayout() {
        bundlingOptions.setDefaultCost(new EdgeCost(true));
    }

    public LayoutOptions bundlingOptions() {
        return bundlingOptions;
    }

    public void setMaximumDuration(long maximumDuration) {
        this.maximumDuration = maximumDuration;
    }

    public boolean canLayout(LayoutGraph graph) {
        return true;
    }

    public void doLayout(LayoutGraph graph) {
        long stop = maximumDuration > 0 ? System.currentTimeMillis() + maximumDuration : Long.MAX_VALUE;
        Attributes costs = graph.getAttribute(LayoutOptions.EDGE_COST_KEY);
        java.util.List bundled = new java.util.ArrayList();
        Arc[] arcs = graph.getArcArray();
        for (int i = 0; i < arcs.length; i++) {
            Object cost = costs == null ? null : costs.get(arcs[i]);
            if (!arcs[i].isLoop() && (cost != null ? ((EdgeCost) cost).isActive() : bundlingOptions.getDefaultCost().isActive()))
                bundled.add(arcs[i]);
        }
        int m = bundled.size();
        if (m < 2)
            return;
        double[][] ends = new double[m][];
        double average = 0;
        for (int e = 0; e < m; e++) {
            Distance s = graph.getSourcePointAbs((Arc) bundled.get(e));
            Distance t = graph.getTargetPointAbs((Arc) bundled.get(e));
            ends[e] = new double[] {s.x, s.y, t.x, t.y};
            average += Math.hypot(t.x - s.x, t.y - s.y) / m;
        }
        // compatible pairs, and whether their directions are opposite
        boolean[][] compatible = new boolean[m][m];
        boolean[][] opposite = new boolean[m][m];
        for (int p = 0; p < m; p++)
            for (int q = p + 1; q < m; q++)
                if (compatibility(ends[p], ends[q]) >= COMPATIBILITY_THRESHOLD) {
                    compatible[p][q] = compatible[q][p] = true;
                    double[] a = ends[p];
                    double[] b = ends[q];
                    opposite[p][q] = opposite[q][p] = (a[2] - a[0]) * (b[2] - b[0]) + (a[3] - a[1]) * (b[3] - b[1]) < 0;
                }

        int cycles = 1 + (int) Math.round(3 * Math.max(0, Math.min(1, bundlingOptions.getQuality())));
        double step = average / 1000;
        int iterations = 50;
        int points = 1;
        double[][] x = new double[m][];
        double[][] y = new double[m][];
        for (int e = 0; e < m; e++) {
            x[e] = new double[] {ends[e][0], (ends[e][0] + ends[e][2]) / 2, ends[e][2]};
            y[e] = new double[] {ends[e][1], (ends[e][1] + ends[e][3]) / 2, ends[e][3]};
        }
        for (int c = 0; c < cycles && System.currentTimeMillis() < stop; c++) {
            if (c > 0) {
                for (int e = 0; e < m; e++) {
                    x[e] = subdivide(x[e]);
                    y[e] = subdivide(y[e]);
                }
                points = x[0].length - 2;
            }
            for (int it = 0; it < iterations && System.currentTimeMillis() < stop; it++) {
                double[][] nx = new double[m][];
                double[][] ny = new double[m][];
                for (int p = 0; p < m; p++) {
                    nx[p] = x[p].clone();
                    ny[p] = y[p].clone();
                    double length = Math.hypot(ends[p][2] - ends[p][0], ends[p][3] - ends[p][1]);
                    double k = SPRING / (Math.max(length, 1e-9) * (points + 1));
                    for (int i = 1; i <= points; i++) {
                        double fx = k * (x[p][i - 1] - x[p][i] + x[p][i + 1] - x[p][i]);
                        double fy = k * (y[p][i - 1] - y[p][i] + y[p][i + 1] - y[p][i]);
                        for (int q = 0; q < m; q++) {
                            if (!compatible[p][q])
                                continue;
                            int j = opposite[p][q] ? points + 1 - i : i;
                            double dx = x[q][j] - x[p][i];
                            double dy = y[q][j] - y[p][i];
                            double d = Math.hypot(dx, dy);
                            if (d > 1e-6) {
                                fx += dx / d;
                                fy += dy / d;
                            }
                        }
                        nx[p][i] += step * fx;
                        ny[p][i] += step * fy;
                    }
                }
                x = nx;
                y = ny;
            }
            step /= 2;
            iterations = iterations * 2 / 3;
        }

        double strength = Math.max(0, Math.min(1, bundlingOptions.getBundlingStrength()));
        for (int e = 0; e < m; e++) {
            Arc arc = (Arc) bundled.get(e);
            EdgeList route = new EdgeList();
            int last = x[e].length - 1;
            Distance[] p = new Distance[last + 1];
            for (int i = 0; i <= last; i++) {
                double f = (double) i / last;
                p[i] = new Distance(strength * x[e][i] + (1 - strength) * (ends[e][0] + f * (ends[e][2] - ends[e][0])),
                    strength * y[e][i] + (1 - strength) * (ends[e][1] + f * (ends[e][3] - ends[e][1])));
            }
            // points in line with their neighbours are no bends
            Distance kept = p[0];
            route.add(kept);
            for (int i = 1; i < last; i++) {
                double cross = (p[i].x - kept.x) * (p[i + 1].y - p[i].y) - (p[i].y - kept.y) * (p[i + 1].x - p[i].x);
                if (Math.abs(cross) > 1e-6 * (1 + Math.hypot(p[i].x - kept.x, p[i].y - kept.y) * Math.hypot(p[i + 1].x - p[i].x, p[i + 1].y - p[i].y))) {
                    kept = p[i];
                    route.add(kept);
                }
            }
            route.add(p[last]);
            graph.setEdgePointList(arc, route);
        }
    }

    /** The points with one more halfway between each two neighbours. */
    private static double[] subdivide(double[] v) {
        double[] w = new double[2 * v.length - 1];
        for (int i = 0; i < v.length; i++) {
            w[2 * i] = v[i];
            if (i + 1 < v.length)
                w[2 * i + 1] = (v[i] + v[i + 1]) / 2;
        }
        return w;
    }

    /**
     * How well two edges (x0, y0, x1, y1 each) go together: the product of the angle, scale, position
     * and visibility compatibilities, from 0 to 1.
     */
    private static double compatibility(double[] p, double[] q) {
        double px = p[2] - p[0], py = p[3] - p[1];
        double qx = q[2] - q[0], qy = q[3] - q[1];
        double lp = Math.hypot(px, py);
        double lq = Math.hypot(qx, qy);
        if (lp < 1e-9 || lq < 1e-9)
            return 0;
        double angle = Math.abs((px * qx + py * qy) / (lp * lq));
        double avg = (lp + lq) / 2;
        double scale = 2 / (avg / Math.min(lp, lq) + Math.max(lp, lq) / avg);
        double mid = Math.hypot((p[0] + p[2]) / 2 - (q[0] + q[2]) / 2, (p[1] + p[3]) / 2 - (q[1] + q[3]) / 2);
        double position = avg / (avg + mid);
        return angle * scale * position * Math.min(visibility(p, q), visibility(q, p));
    }

    /** How much of q is seen from p: q's ends projected on p's line, their middle near p's middle. */
    private static double visibility(double[] p, double[] q) {
        double px = p[2] - p[0], py = p[3] - p[1];
        double l2 = px * px + py * py;
        double t0 = ((q[0] - p[0]) * px + (q[1] - p[1]) * py) / l2;
        double t1 = ((q[2] - p[0]) * px + (q[3] - p[1]) * py) / l2;
        double i0x = p[0] + t0 * px, i0y = p[1] + t0 * py;
        double i1x = p[0] + t1 * px, i1y = p[1] + t1 * py;
        double span = Math.hypot(i1x - i0x, i1y - i0y);
        if (span < 1e-9)
            return 0;
        double mx = (i0x + i1x) / 2 - (p[0] + p[2]) / 2;
        double my = (i0y + i1y) / 2 - (p[1] + p[3]) / 2;
        return Math.max(0, 1 - 2 * Math.hypot(mx, my) / span);
    }
}
