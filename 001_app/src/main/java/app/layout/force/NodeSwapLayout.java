/*
 * Runs one force-layout pass over the graph's nodes in an order that keeps being reshuffled.
 * setupLayout caches the node array per model version. With synchronous settings it works in
 * windows of about a third of the nodes, handing each window's relax tasks to an executor batch
 * and then relaxing them. Otherwise it walks the array node by node, applying each Force in items
 * and relaxing nodes whose mass is not 1. After each window or relaxed node, scrambleRange swaps
 * entries so later work sees a different order. finish drops the cache so the next setupLayout
 * rebuilds it.
 */
package app.layout.force;

import app.graph.Node;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * LayoutStep which applies forces node by node and shuffles
 * the node order between passes.
 */
class NodeSwapLayout extends AbstractForceModel
{
    //
    //  Instance Variables
    //

    private Node[] nodes;
    /**
     * Model version the node array was built from; the -1 set by finish forces a rebuild.
     */
    private int cachedVersion;

    /**
     * Size of each synchronous window and the reach of random far swaps, set to nodeCount/3 + 1
     * (10 nodes give 4).
     */
    private int windowSize;

    private boolean cyclic;

    /**
     * Exposed as the damping. In cyclic scrambling a node is swapped when its damping exceeds
     * energy × (2 − threshold), so 0.25 sets the bar at 1.75 × energy and raising it lowers the
     * bar.
     */
    private double threshold = 0.25;  // Initial

    /**
     * Reused by relaxNode as the output vector for every owner.apply call.
     */
    private Displacement accumulator;

    //
    //  Construction
    //

    NodeSwapLayout()
    {
        this(false);
    }

    NodeSwapLayout(boolean cyclic)
    {
        accumulator = new DefaultMutableVector();

        this.cyclic = cyclic;
    }

    //
    //  Accessors & Mutators
    //

    public double getDamping()
    {
        return threshold;
    }

    public void setDamping(double damping)
    {
        this.threshold = damping;
    }

    public boolean isCyclic()
    {
        return cyclic;
    }

    public void setCyclic(boolean cyclic)
    {
        this.cyclic = cyclic;
    }

    //
    //  LayoutStep Overrides
    //

    public void finish()
    {
        nodes = null;

        cachedVersion = -1;
    }

    public void setupLayout(LayoutContext context)
    {
        int trace = ForceLayoutSettings.trace;

        GraphModel model = context.getModelRef();

        // The array is rebuilt only when it is missing or the graph's version has changed since it
        // was cached.
        if ((nodes == null) || (cachedVersion != model.getVersion()))
        {
            nodes = prepareNodes(model);
        }

        if (context.getSettings().isSynchronous())
        {
            List tasks = new ArrayList(nodes.length);

            for (int index = 0; index < nodes.length; index +=
                    windowSize)
            {
                tasks.clear();

                // Last index of this window, clipped to the array end; 10 nodes with window 4 give
                // windows 0–3, 4–7 and 8–9.
                int scan = Math.min(index + windowSize - 1,
                        nodes.length - 1);

                for (int index2 = index; index2 <= scan;
                        ++index2)
                {
                    LayoutNode q = model.nodeFor(nodes[index2]);

                    // Nodes with mass exactly 1 only have their force cleared and damping
                    // rescored; with trace zero they are not queued for relaxation.
                    if (q.getMass() == 1.0)
                    {
                        q.clearForce();
                        q.setDamping(this.context.score(q, context));

                        if (trace == 0)
                        {
                            continue;
                        }
                    }

                    tasks.add(new RelaxTask(this, q, context));
                }

                // Small batches and large batches run on different executors
                ((tasks.size() < 10)?
                    context.getSmallBatch():context.getLargeBatch()).onChange(tasks);

                // Once the batch has been handed off, each queued node is relaxed in order here;
                // with trace set, only the first is relaxed.
                Iterator e = tasks.iterator();

                while (e.hasNext())
                {
                    RelaxTask task = (RelaxTask)e.next();

                    LayoutNode q = task.getNode();

                    relaxNode(
                        q,
                        context);

                    if (trace == 0)
                    {
                        continue;
                    }

                    break;
                }

                // Shuffles this window's entries before the loop moves on to the next window.
                scrambleRange(
                    index,
                    scan,
                    context);
            }
        }
        else
        {
            // The first loop computes forces for every node whose mass is not 1, and only clears
            // and rescores mass-1 nodes. The second loop relaxes those same non-unit nodes,
            // scrambling each node's slot right after it is relaxed.
            int index;

            for (index = 0; index < nodes.length;
                    ++index)
            {
                LayoutNode q = model.nodeFor(nodes[index]);

                if (q.getMass() == 1.0)
                {
                    q.clearForce();
                    q.setDamping(this.context.score(q, context));

                    if (trace != 0)
                    {
                        applyForces(q, context);
                    }
                }
                else
                {
                    applyForces(q, context);
                }
            }

            for (index = 0; index < nodes.length;
                    ++index)
            {
                LayoutNode q = model.nodeFor(nodes[index]);

                if (q.getMass() != 1.0)
                {
                    relaxNode(q, context);

                    scrambleRange(index, index, context);
                }

                if (trace != 0)
                {
                    break;
                }
            }
        }
    }

    private void scrambleRange(
        int begin,
        int end,
        LayoutContext context)
    {
        int index;

        LayoutGraphContext hlg = context.getGraphContext();

        /*
         * Just do a basic swap of random elements roughly near the range.
         */
        double energy = hlg.getEnergy();

        // Cyclic mode swaps each high-damping node in the range with the entry span positions
        // ahead, wrapping around the array; range 4–7 in 10 nodes sends index 7 to 1.
        if (cyclic)
        {
            int span = end - begin + 1;

            for (index = begin; index <= end; ++index)
            {
                LayoutNodeView position = hlg.getPlacement(nodes[index]);

                if (position.getDamping() > (energy * (2 - threshold)))
                {
                    swapNodes(index, (index + span) % nodes.length);
                }
            }

            // With more than two nodes, each index in the range may also trigger a swap of two
            // random positions just past the range, wrapped by the array length.
            if (nodes.length > 2)
            {
                for (index = begin; index <= end; ++index)
                {
                    // occasionally swap two random nodes beyond the range
                    if (context.getRandom().nextInt(0, 2) == 1)
                    {
                        swapNodes(context.getRandom().nextInt(end + 1,
                                end + windowSize) % nodes.length,
                            context.getRandom()
                                    .nextInt(end + 1,
                                end + windowSize) % nodes.length);
                    }
                }
            }

            // Cyclic mode returns here, so the non-cyclic shuffle below does not also run.
            return;
        }

        // Non-cyclic mode swaps each entry in the range with a randomly drawn position, and a draw
        // equal to the index leaves the entry in place.
        for (index = begin; index <= end; ++index)
        {
            swapNodes(
                index,
                context.getRandom().nextInt(index+1));
        }
    }

    /**
     * Empty here; subclasses may override it to act before each force in applyForces.
     */
    protected void beforeNode(LayoutNode node)
    {
    }

    protected void applyForces(
        LayoutNode node,
        LayoutContext context)
    {
        int trace = ForceLayoutSettings.trace;

        // Clearing first keeps forces from an earlier pass out of this node's total.
        node.clearForce();

        // One displacement object serves every force in the list and is reset before each one.
        Displacement displacement = new DefaultMutableVector();

        int index = 0;
        Force n;

        while (index < items.size())
        {
            n = (Force)items.get(index);

            displacement.reset();

            beforeNode(node);

            // setForce adds each force's result to the node force cleared above.
            node.setForce(n.applyForce(node, context, displacement));

            afterStep(n);

            if (trace == 0)
            {
                ++index;
            }
            else
            {
                break;
            }
        }
    }

    protected void afterStep(Force n)
    {
    }

    /**
     * Recompute the damping of a single node and apply
     * the relaxation force to it.
     */
    private void relaxNode(
        LayoutNode node,
        LayoutContext context)
    {
        // Damping is rescored before owner.apply, so the relaxation sees the node's current score.
        node.setDamping(this.context.score(node, context));

        accumulator.reset();

        owner.apply(node, context, accumulator);
    }

    /**
     * Parse the graph into the array of nodes on which
     * we'll operate during layout.
     */
    private Node[] prepareNodes(GraphModel model)
    {
        this.cachedVersion = model.getVersion();

        // Set together with the array, so the window size always matches the cached node count.
        windowSize = (model.getGraph().getNodeCount() / 3) + 1;

        return model.getGraph().getNodeArray();
    }

    /**
     * Exchange two elements by index in the swap array.
     */
    private void swapNodes(int left, int right)
    {
        if (left != right)
        {
            Node v = nodes[right];

            nodes[right] = nodes[left];
            nodes[left] = v;
        }
    }
}
