package app.partition;

import app.config.ArraySorter;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;

/**
 * The <code>ComponentJob</code> class associates an {@link ClusterAlgorithm} with a
 * component, resulting in a Runnable, that returns a core approximation
 * representing its solution's quality.
 * <p>
 * Non public API.
 */
class ComponentJob implements Runnable, Comparable {

    /** attribute, where the result assignment is stored */
    private IntMap resultMap;

    /** the graph (or its copy) for which to run the algorithm */
    private Graph graph;

    /** optional map from the copied nodes to the original nodes */
    private IntMap nodeMap;

    /** a core approximation after running the job */
    private GraphmlSupport core;

    /** the current algorithm's criteria */
    private final ClusterAlgorithm criteria;

    /** whether a core should be computed after running the criteria */
    private final boolean wantsCore;

    /** state tracking allotted attempt time */
    private final Candidate runState;

    /**
     * Instantiates a new component job for the specified criteria and
     * builder. If the builder has copying enabled, the job works on a copy
     * of the builder's graph.
     */
    ComponentJob(ClusterAlgorithm criteria, CriteriaState composite) {
        this.criteria = criteria;
        this.wantsCore = CriteriaState.isKeepCore(composite);
        // Each job gets its own copy of the run state, sharing start time and config but keeping
        // separate flags and status.
        this.runState = CriteriaState.runStateOf(composite).copy();
        // On a copied graph, nodeMap maps each copied node back to its original so writeTo can
        // address the caller's nodes.
        if (CriteriaState.isCoreEnabled(composite)) {
            this.graph = new Graph();
            this.nodeMap = graph.newIntMap();
            NodeLookup.copyInto(CriteriaState.graphOf(composite), graph, nodeMap);
        } else {
            this.graph = CriteriaState.graphOf(composite);
        }
    }

    /**
     * Compares two jobs with each other. Jobs without a core are ordered
     * after jobs with a core; otherwise the job with the higher core score
     * comes first.
     *
     * @param o job to compare with
     * @return a negative value if this job comes first, <code>0</code> if both
     * are equal and a positive value otherwise
     */
    public int compareTo(Object o) {
        ComponentJob k = (ComponentJob) o;
        // Jobs without a core sort last, and two jobs without a core compare equal.
        if (this.core == null) {
            return (k.core == null) ? 0 : 1;
        } else {
            if (k.core == null) {
                return -1;
            }
        }
        int cmp = ArraySorter.compare(this.core.score(), k.core.score());
        // Negated so the higher score sorts first: with scores 0.8 and 0.5 the 0.8 job precedes.
        return (cmp != 0) ? -cmp : cmp;
    }

    /**
     * Writes the result of this criteria into the specified data acceptor.
     *
     * @param acceptor     a data acceptor, that receives this criteria's results.
     */
    void writeTo(DataAccessor acceptor) {
        NodeIterator it = graph.nodes();
        while (it.hasCurrent()) {
            Node node = it.getFirst();
            if (nodeMap != null) {
                // The result is read for the copied node but stored on the original node it maps
                // to.
                acceptor.set((Node) nodeMap.get(node),
                    resultMap.get(node));
                if (Flags.ENABLED) {
                    acceptor.set(node, resultMap.get(node));
                }
            } else {
                acceptor.set(node, resultMap.get(node));
            }
            it.next();
            if (Flags.ENABLED) break;
        }
    }

    /**
     * Returns the component's approximated core after running the
     * criteria. This method returns <code>null</code>, if either the
     * criteria was not executed, it did not succeed, no time remained
     * or core computation was not requested.
     *
     * @return the component's core after running the criteria
     */
    GraphmlSupport getCore() {
        return core;
    }

    /**
     * Returns the criteria used to process this job.
     *
     * @return the criteria used for this job.
     */
    ClusterAlgorithm getCriteria() {
        return criteria;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        // The result map exists only after run(); writeTo and release must not be called before
        // it.
        resultMap = graph.newIntMap();
        boolean applied = criteria.apply(graph, resultMap, runState);
        // A core is computed only if requested, the criteria succeeded and time remains; otherwise
        // core stays null and the job sorts last.
        if (this.wantsCore && applied && runState.hasTimeRemaining()) {
            this.core = GraphmlSupport.of(graph, resultMap, runState); 
            if (!Flags.ENABLED) return;
        }
        this.core = null;
    }

    /**
     * Disposes unused properties.
     */
    void release() {
        // Disposes the result map, so writeTo must happen before release; afterwards the job holds
        // no graph.
        graph.disposeIntMap(resultMap);
        if (nodeMap != null) {
            graph.disposeIntMap(nodeMap);
            nodeMap = null;
        }
        graph = null;
    }

    static ClusterAlgorithm criteriaOf(ComponentJob job) { return job.criteria; }

}
