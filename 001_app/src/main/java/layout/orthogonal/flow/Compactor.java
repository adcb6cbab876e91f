/*
 * Configures and starts one flow-based compaction of an orthogonal layout. Setters only store
 * options in fields, and applyTo must run before reset, which reads the stored layout context and
 * graph. reset builds a FlowContext from the context, mode, border distance and layout data and
 * prepares it. It then fills a FlowSetup with a strategy picked by createStrategy and the other
 * options, and runs the flow context with a temporary node size map that it disposes afterwards.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.IntMap;
import app.layout2.LayoutGraph;
import app.sweep.LayoutContext;
import app.sweep.LayoutListener;
import app.sweep.Router;
import app.layout.orthogonal.compaction.ChainStrategy;
import app.layout.orthogonal.compaction.CompactionStrategy;
import app.layout.orthogonal.compaction.DoubleStrategy;
import app.layout.orthogonal.compaction.FlowSetup;
import app.layout.orthogonal.compaction.Strategy;
import app.layout.orthogonal.compaction.TreeStrategy;

public class Compactor implements PortConstants, Router {
    private Strategy strategy;
    protected LayoutGraph graph;
    private short mode;
    protected short strategyType;
    protected int spacing;
    protected int borderDistance;
    private boolean preserveOrder, compacted, flipped;
    /**
     * Defaults to Long.MAX_VALUE, so no limit applies unless setTimeLimit is called; reset hands
     * it to the FlowSetup.
     */
    private long timeLimit = Long.MAX_VALUE;
    protected LayoutContext context;
    private LayoutListener layoutData;
    public static final Object borderKey = "y.layout.orthogonal.kandinsky.KanCompactor.BORDER_DPKEY";

    /**
     * Defaults: a RuleSet as rule strategy, mode and strategy type 0, spacing 3, border distance
     * 50, and order not preserved.
     */
    public Compactor() {
        strategy = new RuleSet();
        mode = 0;
        strategyType = 0;
        spacing = 3;
        borderDistance = 50;
        preserveOrder = false;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(long limit) {
        timeLimit = limit;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flag) {
        flipped = flag;
    }

    public LayoutListener getLayoutData() {
        return layoutData;
    }

    public void setLayoutData(LayoutListener altData) {
        layoutData = altData;
    }

    public void applyTo(LayoutContext ctx) {
      graph = ctx.getLayout();
      context = ctx;
    }

    public boolean isPreserveOrder() {
        return preserveOrder;
    }

    public void setPreserveOrder(boolean flag) {
        preserveOrder = flag;
    }

    /**
     * Stores the value that reset passes to FlowContext as the border distance; no separate level
     * field is kept.
     */
    public void setLevel(int level) {
        borderDistance = level;
    }

    public short getMode() {
        return mode;
    }

    public void setMode(short flag) {
        mode = flag;
    }

    public void setStrategyType(short newType) {
        strategyType = newType;
    }

    public void setSpacing(int minDist) {
        spacing = minDist;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setStrategy(Strategy strategy1) {
        strategy = strategy1;
    }

    public void setCompacted(boolean flag) {
        compacted = flag;
    }

    public boolean isCompacted() {
        return compacted;
    }

    public void reset() {
        FlowContext ctx = new FlowContext(context, mode, borderDistance, layoutData);
        ctx.setFlipped(flipped);
        ctx.setPreserveOrder(isPreserveOrder());
        ctx.prepare();
        FlowSetup setup = new FlowSetup();
        setup.setStrategy(createStrategy());
        setup.setGraph(ctx.getLayout());
        setup.setTimeLimit(timeLimit);
        // Node map created on the layout's own graph and owned by this call; it is disposed right
        // after ctx.run, so nothing may hold it afterwards.
        IntMap sizes = ctx.getLayout().getGraph().createIntMap();
        EdgeList edgelist = ctx.getEdges();
        // Only a RuleSet receives the flow context's edge list; any other Strategy goes to
        // setRules as it is.
        if(strategy instanceof RuleSet) {
            ((RuleSet) strategy).setEdgeList(edgelist);
        }
        setup.setRules(strategy);
        setup.setSpacing(spacing);
        setup.setCompacted(compacted);
        setup.setSizeMap(sizes);
        ctx.run(sizes, graph);
        ctx.getLayout().getGraph().disposeNodeMap(sizes);
    }

    /**
     * Types 0, 1 and 2 map to the tree, chain and double strategies; any other value returns null.
     */
    protected CompactionStrategy createStrategy() {
        switch(strategyType) {
            case 0:
                return new TreeStrategy();

            case 1:
                return new ChainStrategy();

            case 2:
                return new DoubleStrategy();
        }
        return null;
    }
}
