/*
 * Turns the graph held in an OrthogonalEmbedding into a routed planar layout with a chosen outer
 * face. layout() builds the embedding, splits duplicate edges, runs a planarizing stage chosen by
 * the time budget, commits and restores the split edges, then routes with the time left. startTime
 * and timer are set inside layout() and read by withinBudget(). setContext must precede layout(),
 * and finish() follows it.
 */
package app.layout3;

import app.partition.Flags;
import app.sweep.LayoutStage;
import app.graph.Graph;
import app.graph.NodeList;
import matching.search.TwoPassMatcher;

/**
 * Runs the planar layout: builds the embedding, executes the layout stage,
 * routes the edges and takes the largest face as the outer face.
 */

public class PlanarEmbedder implements LayoutPlan, LayoutStage {
    private OrthogonalEmbedding context;
    private boolean reduced=false;
    private boolean retryOnFailure=false;
    private boolean useAlternate=false;
    private boolean debug=false;
    private int selectedIndex=-1;
    private int maxSize=30;
    /**
     * Long.MAX_VALUE means no limit: withinBudget then passes without reading the clock, unless
     * the timer check fires.
     */
    private long timeoutMillis=Long.MAX_VALUE;

    // set by layout(), used by withinBudget().
    private long startTime;
    private Flags timer;

    public void setContext(OrthogonalEmbedding context) {
        this.context=context;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
    public void setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis=timeoutMillis;
    }
    public long getTimeLimit() {
        return getTimeoutMillis();
    }
    public void setTimeLimit(long limit) {
        setTimeoutMillis(limit);
    }

    /**
     * If set to true, a second, limited routing pass is run after the
     * first one while the time budget allows it.
     */
    public void setRetryOnFailure(boolean retryOnFailure) {
        this.retryOnFailure=retryOnFailure;
    }
    public boolean isRetryOnFailure() {
        return retryOnFailure;
    }
    public void setUseAlternate(boolean useAlternate) {
        this.useAlternate=useAlternate;
    }
    public boolean isUseAlternate() {
        return useAlternate;
    }
    public void setDebug(boolean debug) {
        this.debug=debug;
    }
    public boolean isDebug() {
        return debug;
    }
    // index passed to the limited routing pass
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex=selectedIndex;
    }
    public int getSelectedIndex() {
        return selectedIndex;
    }
    /**
     * Passed to the layouter as its iterative mode.
     */
    public void setReduced(boolean reduced) {
        this.reduced=reduced;
    }
    public boolean isReduced() {
        return reduced;
    }

    public int getMaxSize() {
        return maxSize;
    }
    public void setMaxSize(int maxSize) {
        this.maxSize=maxSize;
    }

    public void layout() {
        int debugging=LayoutGraph.cancelled;
        try {
            this.startTime=System.currentTimeMillis();
            // setContext must have been called first; a null context aborts before any timer or
            // stage exists.
            if (context==null)
                throw new RuntimeException("Forgot to set PlanarInformation!");
            // A fresh timer per call; withinBudget reads it, so it must exist before the first
            // budget check.
            this.timer=Flags.create(context.getGraph());
            try {
                this.timer.check();
                // setup the planarization stages
                EmbeddingBuilder eb=new EmbeddingBuilder(context);
                eb.build();

                Stage layout1;
                Object placer;

                // Sized from the node count and used only as the order argument of routeLimited.
                NodeList initialOrder=new NodeList(context.getGraph().getNodeCount());

                // Duplicate edges are split off before the stage runs and put back after commit,
                // using the stage's order.
                DuplicateEdgeMerger dup=new DuplicateEdgeMerger();
                dup.splitEdges(context.getGraph());
                placer=null;
                // Out of budget picks the plain fallback; otherwise the default stage, wrapped in
                // a Planarizer when useAlternate is set.
                if (!withinBudget(context.getGraph())) {
                    // out of time budget: use the plain fallback layouter
                    layout1=new FallbackPlanarizer(new PlanarLayouter());
                } else if (useAlternate) {
                    layout1=new Planarizer(createStage(PlanarEmbedder.MODE_DEFAULT));
                } else layout1=createStage(PlanarEmbedder.MODE_DEFAULT);

                layout1.execute(context);

                // With debug on, a matching pass runs over the context between the stage and
                // routing.
                if (debug) {
                    Object nl=null;
                    new TwoPassMatcher().findMatching(context);
                }

                this.timer.check();

                BudgetedRouter router=new BudgetedRouter(context);
                // The stage's order, read after execute, drives both edge restoration and routing.
                NodeList order=layout1.getOrder();
                eb.commit();
                dup.addRemovedEdges(context, order);
                dup.restore();

                // remaining time for routing
                long now=System.currentTimeMillis();
                // Routing gets what is left after setup, e.g. a 5000 ms limit with 1200 ms spent
                // leaves 3800 ms.
                long timeout=this.timeoutMillis-(now-startTime);

                try {
                    router.setTimeLimit(timeout);
                    router.route(order);

                    // The limited pass runs only after route returns normally, retryOnFailure is
                    // set and the budget still holds.
                    if (retryOnFailure) {
                        try {
                            if (withinBudget(context.getGraph())) {
                                router.routeLimited(selectedIndex, initialOrder);
                                router.setTimeLimit(timeout);
                            }
                        } catch (RuntimeException ex) {
                            throw ex;
                        }
                    }
                } catch (java.lang.RuntimeException ex) {
                    throw ex;
                }
                this.timer.check();

                // the face with the most edges becomes the outer face
                EdgeSegment outerFace=null;
                // Strict less-than keeps the earliest of equally large faces: edge counts 4, 6, 6
                // select the second face.
                for (FaceCursor ic=context.faceIterator(); ic.hasNext(); ic.advance()) {
                    EdgeSegment c=ic.face();
                    // A nonzero cancelled value captured at entry returns at the first face,
                    // before setOuterFace and initializeFaces run.
                    if (debugging!=0) return;
                    if (outerFace==null) outerFace=c;
                    else {
                        if (outerFace.edgeIterator().size()<c.edgeIterator().size()) outerFace=c;
                    }
                }

                context.setOuterFace(outerFace);
                context.initializeFaces();
                return;
            } catch (RuntimeException ex) {
                throw ex;
            }
        } catch (RuntimeException ex) {
            throw ex;
        }
    }

    /**
     * False whenever timer.check() reports true; otherwise graphs under 20 edges pass, and larger
     * ones pass while elapsed time is strictly below the limit, so 1000 ms elapsed against 1000 ms
     * fails.
     */
    private boolean withinBudget(Graph g) {
        try {
            if (timer.check()) return false;
            try {
                // small graphs are always within budget
                if (g.getEdgeCount()<20) return true;
                try {
                    // if the timeout was not set, then we can
                    // invest any time we want.
                    if (timeoutMillis==Long.MAX_VALUE) return true;
                } catch (RuntimeException ex) {
                    throw ex;
                }
                long now=System.currentTimeMillis();
                try {
                    return timeoutMillis>(now-startTime);
                } catch (RuntimeException ex) {
                    throw ex;
                }
            } catch (RuntimeException ex) {
                throw ex;
            }
        } catch (RuntimeException ex) {
            throw ex;
        }
    }
    /**
     * Clears faces and removes dummy edges from the context; run after layout() with the same
     * context.
     */
    public void finish() {
        context.clearFaces();
        context.removeDummyEdges();
    }

    public final static short MODE_DEFAULT=0;
    public final static short MODE_ALTERNATE=1;
    /**
     * layout() only requests MODE_DEFAULT, a PlanarLayouter configured from reduced and maxSize
     * inside a FallbackPlanarizer; MODE_ALTERNATE yields an IncrementalPlanarizer, other modes
     * null.
     */
    protected Stage createStage(short mode) {
        switch (mode) {
        case MODE_DEFAULT: {
            PlanarLayouter layout=new PlanarLayouter();
            layout.setIterativeMode(reduced);
            layout.setMaxIterations(maxSize);
            return new FallbackPlanarizer(layout);
        }
        case MODE_ALTERNATE: {
            return new IncrementalPlanarizer();
        }
        default: return null;
        }
    }
}
