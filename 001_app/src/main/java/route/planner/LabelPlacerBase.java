package route.planner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.graph.ArcIterator;
import app.graph.EdgeList;
import app.graph.NodeIterator;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;
import app.layout2.MetricFunction;
import app.layout2.PathStep;
import app.layout2.Vertex;

/**
 * The base of the label placers: makes one task per label of a graph, each with the candidate
 * positions its label model offers, and lets the subclass choose one candidate per task. Labels
 * that are not handed in keep their place and only take part as obstacles. The profit of each
 * candidate comes from the metric set with {@link #setMetric} (or {@link #setCalculator}); without
 * one every candidate is worth 1.
 */
public abstract class LabelPlacerBase {
    /**
     * Switches the placers read while they run; off by default.
     */
    public static boolean traceOn, fastPath, stopEarly;

    private boolean debugOutput;
    private boolean debugTrace;
    private MetricFunction metric;

    /**
     * Whether a metric of the caller's is set, whose profits are then blended in.
     */
    boolean verbose;

    private static final MetricFunction UNIFORM = new MetricFunction() {
        public double measure(PathStep d) {
            return 1.0;
        }
    };

    /**
     * Whether each run reports on standard error how many labels it placed.
     */
    public void setDebugOutput(boolean debugOutput) {
        this.debugOutput = debugOutput;
    }

    public boolean isDebugOutput() {
        return debugOutput;
    }

    /**
     * Whether each run reports on standard error where every label it placed went.
     */
    public void setDebugTrace(boolean debugTrace) {
        this.debugTrace = debugTrace;
    }

    public boolean isDebugTrace() {
        return debugTrace;
    }

    public MetricFunction getMetric() {
        return metric;
    }

    public void setMetric(MetricFunction metric) {
        this.metric = metric;
        this.verbose = metric != null;
    }

    /**
     * Same as {@link #setMetric}.
     */
    public void setCalculator(MetricFunction calculator) {
        setMetric(calculator);
    }

    /**
     * The profit model used where the caller set none: every candidate is worth 1.
     */
    MetricFunction getOptions() {
        return UNIFORM;
    }

    /**
     * The profit of a candidate under the current metric.
     */
    double costOf(PathStep step) {
        return (metric == null ? UNIFORM : metric).measure(step);
    }

    /**
     * The profit as a whole number, a hundred to a profit of 1.
     */
    int weightOf(PathStep step) {
        return (int) Math.round(100 * costOf(step));
    }

    /**
     * Places the given node labels ({@link GraphSource}s) and edge labels ({@link Vertex}es) of the
     * graph; all its other labels stay where they are.
     */
    public void route(LayoutGraph graph, EdgeList nodeLabels, EdgeList edgeLabels) {
        Set movable = new HashSet();
        if (nodeLabels != null)
            movable.addAll(nodeLabels);
        if (edgeLabels != null)
            movable.addAll(edgeLabels);
        List tasks = new ArrayList();
        for (NodeIterator it = graph.nodes(); it.hasCurrent(); it.next()) {
            GraphSource[] labels = graph.childNodesOf(it.node());
            for (int i = 0; i < labels.length; i++) {
                Task t = new LinkTask(tasks.size(), labels[i]);
                t.setRouted(!movable.contains(labels[i]));
                tasks.add(t);
            }
        }
        for (ArcIterator it = graph.arcs(); it.hasCurrent(); it.next()) {
            Vertex[] labels = graph.edgeArrayOf(it.arc());
            for (int i = 0; i < labels.length; i++) {
                Task t = new NodeTask(tasks.size(), labels[i]);
                t.setRouted(!movable.contains(labels[i]));
                tasks.add(t);
            }
        }
        Task[] items = (Task[]) tasks.toArray(new Task[tasks.size()]);
        for (int i = 0; i < items.length; i++)
            items[i].execute(graph);
        optimize(graph, items);
        if (debugOutput || debugTrace) {
            int placed = 0;
            for (int i = 0; i < items.length; i++) {
                if (items[i].isFixed())
                    continue;
                if (items[i].isProcessed())
                    placed++;
                if (debugTrace)
                    System.err.println("label " + items[i] + (items[i].isProcessed() ? " placed" : " reset")
                        + " at " + items[i].getLabel().getLabelModel());
            }
            if (debugOutput)
                System.err.println(placed + " of " + movable.size() + " labels placed on a free candidate");
        }
    }

    /**
     * Chooses one candidate of each task and moves its label there.
     */
    abstract void optimize(LayoutGraph graph, Task[] items);
}
