package route.planner;

import java.util.HashMap;
import java.util.Map;

import app.geom.DoubleRect;
import app.geom.Rect;
import app.geom.SweepInput;
import app.graph.Arc;
import app.graph.Node;
import app.layout2.LayoutGraph;
import app.layout2.MetricFunction;
import app.layout2.PathStep;

/**
 * The profit model of {@link LayoutOptimizer}: the base profit of a candidate, lowered by what the
 * candidate covers. The optimizer reports every overlap it finds; each kind counts with its own
 * weight, as the share of the candidate's area it covers (a crossed edge segment counts as a
 * whole):
 * <ol>
 * <li>a node,</li>
 * <li>an edge segment,</li>
 * <li>the halo of a node,</li>
 * <li>another label's candidate,</li>
 * <li>a node, measured with the candidate's widened box,</li>
 * <li>an edge segment, measured with the candidate's widened box.</li>
 * </ol>
 * The sum is divided by the seventh weight. With a metric of the caller's set, the base profit is
 * that metric's blended with the options' by the profit ratio; the eighth weight scales the
 * blended part and the ninth the rest.
 */
class OverlapProfitModel implements MetricFunction {
    private final MetricFunction options;
    private MetricFunction metric;
    private double profitRatio;
    private final double[] weights = new double[9];
    private final Map penalties = new HashMap();

    OverlapProfitModel(Task[] items, LayoutGraph graph, MetricFunction options) {
        this.options = options;
        java.util.Arrays.fill(weights, 1.0);
    }

    public void setFirstWeight(double w) { weights[0] = w; }
    public void setSecondWeight(double w) { weights[1] = w; }
    public void setThirdWeight(double w) { weights[2] = w; }
    public void setFourthWeight(double w) { weights[3] = w; }
    public void setFifthWeight(double w) { weights[4] = w; }
    public void setSixthWeight(double w) { weights[5] = w; }
    public void setSeventhWeight(double w) { weights[6] = w; }
    public void setEighthWeight(double w) { weights[7] = w; }
    public void setNinthWeight(double w) { weights[8] = w; }

    public void setMetric(MetricFunction metric) {
        this.metric = metric;
    }

    public void setProfitRatio(double profitRatio) {
        this.profitRatio = profitRatio;
    }

    public double measure(PathStep step) {
        double base = options.measure(step);
        if (metric != null)
            base = weights[7] * profitRatio * metric.measure(step) + weights[8] * (1 - profitRatio) * base;
        Double p = (Double) penalties.get(step);
        return base - (p == null ? 0 : p.doubleValue()) / Math.max(weights[6], 1e-9);
    }

    private void add(PathStep step, int kind, double share) {
        Double p = (Double) penalties.get(step);
        penalties.put(step, Double.valueOf((p == null ? 0 : p.doubleValue()) + weights[kind] * share));
    }

    private static double share(Rect step, Rect other) {
        double w = Math.min(step.x + step.width, other.x + other.width) - Math.max(step.x, other.x);
        double h = Math.min(step.y + step.height, other.y + other.height) - Math.max(step.y, other.y);
        double area = step.width * step.height;
        return w <= 0 || h <= 0 || area <= 0 ? 0 : w * h / area;
    }

    void addNode(PathStep step, Node n, Rect bounds) {
        add(step, 0, share(step.getBounds(), bounds));
    }

    void addEdge(PathStep step, Arc a, SweepInput segment) {
        add(step, 1, 1);
    }

    void addNodeInBounds(PathStep step, Node n, Rect nodeBounds, Rect haloBounds) {
        add(step, 2, Math.max(0, share(step.getBounds(), haloBounds) - share(step.getBounds(), nodeBounds)));
    }

    void addPairCost(PathStep first, PathStep second, double cost) {
        add(first, 3, share(first.getBounds(), second.getBounds()));
        add(second, 3, share(second.getBounds(), first.getBounds()));
    }

    void addNodeWithBounds(PathStep step, DoubleRect stepBounds, Rect bounds) {
        add(step, 4, share(stepBounds.toRect(), bounds));
    }

    void addRouteEdge(PathStep step, DoubleRect stepBounds, SweepInput segment) {
        if (DoubleRect.intersects(stepBounds.toRect(), segment, 0))
            add(step, 5, 1);
    }
}
