package app.graph.route;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.NodeMap;
import app.layout2.LayoutGraph;
import app.layout2.CoreLayouter;
import app.layout2.routing.GroupingTree;
import java.util.ArrayList;

/** Holds the graph, the layout algorithm and the options of a run.
 */
public class LayoutContext {
    /** The layout graph.
     */
    private final LayoutGraph graph;
    /** The layout algorithm.
     */
    private final CoreLayouter layout;
    /** The option settings.
     */
    private final AbstractLabeling options;
    /**
     * This field can be <code>null</code>.
     */
    NodeMap visitedNeighbors;
    /** The nesting of the graph's nodes, made on first use. */
    private GroupingTree grouping;
    /** The start time in milliseconds.
     */
    private long startTime;


    /** Creates a new layout context instance.
     * @param graph The layout graph.
     * @param layout The layout algorithm.
     * @param options The option settings.
     */
    public LayoutContext(LayoutGraph graph, CoreLayouter layout, AbstractLabeling options) {
        this.graph = graph;

        // The attribute key is a fixed string, so a map must be stored under exactly this string
        // to be found.
        Object key = "y.layout.router.polyline.PathSearch.VISITED_NEIGHBORS";
        Attributes info = graph.getAttribute(key);
        if (info instanceof NodeMap) {
            this.visitedNeighbors = (NodeMap)info;

            Object visitedKey = "VISITED";
            // The list is added only if it is missing, so an existing list from an earlier run is
            // kept.
            if (this.visitedNeighbors.get(visitedKey) == null) {
                this.visitedNeighbors.set(visitedKey, new ArrayList());
            }
        }

        this.layout  = layout;
        this.options = options;
    }

    public LayoutGraph getGraph() {
        return this.graph;
    }

    public CoreLayouter getLayout() {
        return this.layout;
    }

    public AbstractLabeling getOptions() {
        return this.options;
    }

    void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Returns the time left of the time limit, at least zero.
     */
    public long remainingTime() {
        long elapsedTime = System.currentTimeMillis() - this.startTime;
        // Before setStartTime the start is zero, so the elapsed time is huge and the result is
        // zero.
        return Math.max(0, this.options.getMaximumDuration() - elapsedTime);
    }

    /** The nesting of the graph's nodes: the group stages' filter of group nodes. */
    GroupingTree getGrouping() {
        if (this.grouping == null) {
            this.grouping = new GroupingTree(this.graph);
        }
        return this.grouping;
    }

    ChainData getSearchEngine() {
        return this.options.getChainData();
    }



    PathTable findPath(Arc base) {
        return getSearchEngine().pathTableFor(base);
    }


}
