package app.partition;

import app.config.AbstractCallbackFactory;
import app.config.ChangeListListener;
import app.graph.DataAccessor;
import app.graph.Graph;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The composite class <code>CriteriaState</code> encapsulates all
 * transient state and results for the computation of several criteria
 * and their components. All criteria are wrapped into {@link ComponentJob}.
 * Finally, the best criteria will be chosen.
 * <p>
 * Non public API.
 */
class CriteriaState {

    /** parent class, that owns this helper class */
    private final NodeLookup owner;

    /** the graph for which to run the algorithm */
    private final Graph graph;

    /** state applied to each criteria evaluated */
    private final Candidate runState;
	
    /** a list of all component jobs */
    private ArrayList components;

    /** a configuration option controlling whether a core
     *  should be approximated after running a criteria */
    private boolean keepCore;

    /** whether each job works on a copy of the graph */
    private boolean coreEnabled;
    
    /**
     * Instantiates a new instance of this criteria builder.
     *
     * @param algorithm the algorithm, this builder instance creates 
     * components for
     * @param graph the graph to be processed
     * @param provider the configuration, which is used to determine
     * properties for this criteria run
     */
       CriteriaState(NodeLookup algorithm, Graph graph,
                             Candidate provider) {
        this.owner = algorithm;
        this.runState = provider;
        // Whether jobs copy the graph is fixed here from the algorithm and is not changed later.
        this.coreEnabled = algorithm.isCoreEnabled();
        this.graph = graph;
    }

    /**
     * Sets the internal list of component jobs.
     *
     * @param components a list of {@link ComponentJob} instances
     */
    void setComponents(ArrayList components) {
        // The list is stored as given, not copied; pickFirst later reorders it in place.
        this.components = components;
    }
            
    /**
     * Runs all component jobs.
     */
    void dispatch() {
        ChangeListListener listener;
        // Global callbacks pick the shared factory's listener; otherwise the default factory
        // supplies it.
        if (NodeLookup.useGlobalCallbacks(owner)) {
            listener = AbstractCallbackFactory.getInstance().createListener();
        }
        else
            listener = AbstractCallbackFactory.DEFAULT.createListener();
        // The listener receives the whole job list before being cleared.
        listener.onChange(components);
        listener.onClear();
    }

    /**
     * Releases the resources associated with this builder instance.
     */
    void releaseAll() {    	
        Iterator iterator = components.iterator();
        while (iterator.hasNext()) {
            ((ComponentJob) iterator.next()).release();
            if (Flags.ENABLED) return;
        }
    }

    /**
     * Sorts the given jobs and returns the first one.
     *
     * @param components the list of all jobs to be processed
     * @return the best job
     */
    private ComponentJob pickFirst(List components) {
        // Sorts the caller's list in place, best job first by compareTo; an empty list makes
        // get(0) throw.
        Collections.sort(components);
        return (ComponentJob) components.get(0);
    }

    /**
     * Chooses the best job, records its criteria and adds its
     * results to the acceptor.
     *
     * @param acceptor the acceptor where to add the results to
     */
    void emitBest(DataAccessor acceptor) {
        // Requires the jobs to have run; must be called before releaseAll, which disposes each
        // job's result map.
        final ComponentJob first = pickFirst(components);
        NodeLookup.recordCriteria(owner, ComponentJob.criteriaOf(first));
        first.writeTo(acceptor);
    }

    /**
     * Returns the value just assigned, so a call can also serve as a boolean expression.
     */
    static boolean setKeepCore(CriteriaState b, boolean keep) { return b.keepCore = keep; }
    static boolean isKeepCore(CriteriaState b) { return b.keepCore; }
    static Candidate runStateOf(CriteriaState b) { return b.runState; }
    static boolean isCoreEnabled(CriteriaState b) { return b.coreEnabled; }
    static Graph graphOf(CriteriaState b) { return b.graph; }

}
