package app.sweep;

import java.util.HashMap;
import java.util.Map;

import app.geom.Rect;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout3.LayoutPlan;
import app.layout3.OrthogonalEmbedding;
import app.partition.GraphUtil;

/**
 * The orthogonal layouter's core (topology, shape, metrics): each connected component of the
 * graph is copied into a working graph, which the plan makes planar (crossings becoming dummy
 * nodes), the processing step gives its arcs their shapes (bends and angles) and the compactor
 * its coordinates, written back into the layout graph. The components are put side by side, the
 * spacing apart, in the order of their first nodes.
 */
public class SweepLayer {
    private NodeSplitLayouter splitLayouter;
    private LayoutMerger merger;
    private boolean flagged;
    private boolean inverted;
    private boolean tracing;
    private app.layout.segment.NodeBounds nodeBounds;
    private LayoutListener listener;
    private EdgeFlipper flipper;
    private ExtraStep extraStep;

    /**
     * Mirrors the drawing top to bottom when set.
     */
    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    /**
     * Mirrors the drawing left to right when set.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Logs the steps of every component when set.
     */
    public void setTracing(boolean tracing) {
        this.tracing = tracing;
    }

    /**
     * The smallest lengths of the first, last and other segments (kept for the compactor).
     */
    public void setNodeBounds(app.layout.segment.NodeBounds nodeBounds) {
        this.nodeBounds = nodeBounds;
    }

    public app.layout.segment.NodeBounds getNodeBounds() {
        return nodeBounds;
    }

    /**
     * Told when the whole layout is done.
     */
    public void setListener(LayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Turns marked edges back after the layout (the caller turned them before it).
     */
    public void setFlipper(EdgeFlipper flipper) {
        this.flipper = flipper;
    }

    /**
     * Run once after all components are laid out.
     */
    public void setExtraStep(ExtraStep extraStep) {
        this.extraStep = extraStep;
    }

    /**
     * Readies the layer for a new graph: nothing is kept from an earlier layout.
     */
    public void prepare() {
        if (splitLayouter != null)
            splitLayouter.reset();
    }
    private LayoutPlan plan;
    private ProcessingStep processing;
    private Router compactor;
    private int spacing = 20;
    private long cutoff = Long.MAX_VALUE;

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public int getSpacing() {
        return spacing;
    }

    /**
     * The planarization.
     */
    public void setAlgorithm(LayoutPlan plan) {
        this.plan = plan;
    }

    public void setPlan(LayoutPlan plan) {
        setAlgorithm(plan);
    }

    public LayoutPlan getPlan() {
        return plan;
    }

    /**
     * The orthogonalization.
     */
    public void setStep(ProcessingStep processing) {
        this.processing = processing;
    }

    public void setProcessing(ProcessingStep processing) {
        setStep(processing);
    }

    public ProcessingStep getStep() {
        return processing;
    }

    public void setCompactor(Router compactor) {
        this.compactor = compactor;
    }

    public Router getCompactor() {
        return compactor;
    }

    /**
     * The time the stages that keep a time limit get, in milliseconds.
     */
    public void setCutoff(long cutoff) {
        this.cutoff = cutoff;
    }

    public long getCutoff() {
        return cutoff;
    }

    /**
     * The layouter of cycles drawn as rectangles (null for none): it hides their nodes in the copy
     * of a component before planarization and puts them back after orthogonalization.
     */
    public void setSplitLayouter(NodeSplitLayouter splitLayouter) {
        this.splitLayouter = splitLayouter;
    }

    /**
     * The step carrying edge groups over from the copy of each component (null for none).
     */
    public void setMerger(LayoutMerger merger) {
        this.merger = merger;
    }

    public LayoutMerger getMerger() {
        return merger;
    }

    public NodeSplitLayouter getSplitLayouter() {
        return splitLayouter;
    }

    public void doLayout(LayoutGraph graph) {
        if (plan == null || processing == null || compactor == null)
            throw new IllegalStateException("the orthogonal layouter needs a plan, a processing step and a compactor");
        Bundle[] components = GraphUtil.connectedComponents(graph);
        double x = 0;
        for (int i = 0; i < components.length; i++) {
            Bundle component = components[i];
            if (component.size() == 1 && component.getFirst().getDegree() == 0) {
                Node node = component.getFirst();
                graph.setLocation(node, x, 0);
                x += graph.getNodeWidth(node) + spacing;
                continue;
            }
            if (tracing)
                System.err.println("orthogonal layout of a component of " + component.size() + " nodes");
            Rect bounds = layoutComponent(graph, component, x);
            x += bounds.getWidth() + spacing;
        }
        if (flagged || inverted)
            mirror(graph);
        if (extraStep != null)
            extraStep.run();
        if (flipper != null && flipper.isFlipped())
            flipper.apply(graph);
        if (listener != null)
            listener.finish(graph);
    }

    /**
     * Mirrors nodes and edge routes: top to bottom when flagged, left to right when inverted.
     */
    private void mirror(LayoutGraph graph) {
        double sx = inverted ? -1 : 1, sy = flagged ? -1 : 1;
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            app.geom.Distance p = graph.getCenter(c.getFirst());
            graph.setCenter(c.getFirst(), sx * p.x, sy * p.y);
        }
        for (app.graph.ArcIterator c = graph.arcs(); c.hasCurrent(); c.next()) {
            Arc a = c.getNode();
            app.graph.EdgeList points = graph.getEdgeFullPoints(a);
            app.graph.EdgeList mirrored = new app.graph.EdgeList();
            for (int i = 0; i < points.size(); i++) {
                app.geom.Distance p = (app.geom.Distance) points.get(i);
                mirrored.add(new app.geom.Distance(sx * p.x, sy * p.y));
            }
            graph.setEdgeRoute(a, mirrored);
        }
    }

    private Rect layoutComponent(LayoutGraph graph, Bundle component, double x) {
        Graph working = new Graph();
        OrthogonalEmbedding embedding = new OrthogonalEmbedding(working);
        LayoutContext context = new LayoutContext(graph, embedding);
        Map copies = new HashMap();
        for (NodeIterator c = component.newCursor(); c.hasCurrent(); c.next()) {
            Node copy = working.createNode();
            copies.put(c.getFirst(), copy);
            context.setOriginal(copy, c.getFirst());
            embedding.setPosition(copy, graph.getCenter(c.getFirst()));
        }
        for (NodeIterator c = component.newCursor(); c.hasCurrent(); c.next())
            for (Arc a = c.getFirst().getFirstOut(); a != null; a = a.getNextOut()) {
                Arc copy = working.createEdge((Node) copies.get(a.getSource()), (Node) copies.get(a.getTarget()));
                context.setOriginalEdge(copy, a);
            }
        if (splitLayouter != null) {
            splitLayouter.reset();
            splitLayouter.assignPorts(working);
        }
        limit(plan);
        plan.setContext(embedding);
        plan.layout();
        limit(processing);
        processing.applyTo(context);
        processing.reset();
        if (splitLayouter != null) {
            splitLayouter.routeChains(context, embedding);
            splitLayouter.reset();
        }
        context.setOrigin(x, 0);
        if (merger != null)
            merger.applyTo(context);
        compactor.applyTo(context);
        compactor.reset();
        if (merger != null)
            merger.finish();
        plan.finish();
        return context.getBounds();
    }

    private void limit(Object stage) {
        if (stage instanceof LayoutStage && cutoff != Long.MAX_VALUE)
            ((LayoutStage) stage).setTimeLimit(cutoff);
    }
}
