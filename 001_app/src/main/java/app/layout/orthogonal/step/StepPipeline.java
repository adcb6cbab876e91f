package app.layout.orthogonal.step;

import java.util.ArrayList;
import java.util.List;

import app.geom.Distance;
import app.graph.IntMap;
import app.graph.Node;
import app.layout.orthogonal.compaction.FlowSetup;
import app.layout.orthogonal.compaction.Strategy;
import app.sweep.LayoutContext;
import layout.orthogonal.flow.FlowContext;
import layout.orthogonal.flow.FlowContext.Vertex;

/**
 * The steps that give the nodes of an orthogonal representation their grid points: the working
 * drawing of the context's shapes (a {@link FlowContext}) goes through the steps in the order
 * they were added, and each node of the laid out graph gets the grid point of its working node.
 */
public class StepPipeline {
    private final List steps = new ArrayList();
    private LayoutContext context;
    private int layer = 1;
    private boolean compact;

    /**
     * The least distance, in grid steps, between two columns or rows an edge joins.
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void add(Strategy step) {
        steps.add(step);
    }

    /**
     * The context the steps work on; they run when the distances are asked for.
     */
    public void applyTo(LayoutContext context) {
        this.context = context;
    }

    /**
     * Whether the dummy vertices of the refinement are left out of the drawing.
     */
    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Runs the steps and puts each node's grid point (a {@link Distance}) into the map, under the
     * node of the laid out graph it stands for.
     */
    public void setDistances(IntMap distances) {
        FlowSetup setup = new FlowSetup();
        setup.setGraph(context);
        setup.setSpacing(layer);
        setup.setCompacted(compact);
        setup.setSizeMap(distances);
        FlowContext flow = new FlowContext(context, (short) 0, 0, null);
        flow.prepare();
        for (int i = 0; i < steps.size(); i++)
            ((Strategy) steps.get(i)).refine(flow);
        List vertices = flow.getVertices();
        for (int i = 0; i < vertices.size(); i++) {
            Vertex v = (Vertex) vertices.get(i);
            Node original = v.node == null ? null : context.getOriginal(v.node);
            if (original != null)
                distances.set(original, new Distance(v.x, v.y));
        }
    }
}
