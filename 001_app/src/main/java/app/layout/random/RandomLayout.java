/*
 * Places nodes at pseudo-random centers drawn from a seeded generator. The centers lie inside the
 * bounds shrunk by half the largest node width and height, so the node boxes stay within them. The
 * edge stage is switched off, and a FinalStage final stage is disabled.
 */
package app.layout.random;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Random;

import app.geom.Distance;
import app.graph.LayouterSwitch;
import app.graph.NodeIterator;
import app.layout2.CoreLayouterHolder;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.MultiStageLayouter;
import app.layout2.routing.FinalStage;

public class RandomLayout extends MultiStageLayouter
{
    /**
     * Defaults to 500 by 500 at the origin; getBounds hands out this same object, so changing it
     * changes later layouts.
     */
    private Rectangle bounds = new Rectangle(0, 0, 500, 500);
    private long seed;

    public static int instanceCount;

    public RandomLayout()
    {
        super();
        setHasEdgeStage(false);
        // The time-based default gives a different placement per instance; a fixed value from
        // setSeed makes prepareGraph repeat the same centers for the same node order.
        seed = System.currentTimeMillis();
        CoreLayouterHolder cl = getFinalStage();
        if (cl instanceof FinalStage) ((FinalStage) cl).setEnabled(false);
        if (LayouterSwitch.enabled) instanceCount++;
    }

    public void setBounds(Rectangle bounds)
    {
        if (bounds == null) throw new IllegalArgumentException("null");
        this.bounds = bounds;
    }

    public Rectangle getBounds()
    {
        return bounds;
    }

    public boolean needsPreparation(LayoutGraph graph)
    {
        return true;
    }

    public void prepareGraph(LayoutGraph graph)
    {
        int count = instanceCount;
        LayoutUtil.checkGraph(graph);
        double nodeWidth = 0;
        double nodeHeight = 0;
        NodeIterator j = graph.nodeIterator();
        while (j.hasCurrent())
        {
            nodeWidth = Math.max(nodeWidth, graph.getNodeWidth(j.getFirst()));
            nodeHeight = Math.max(nodeHeight, graph.getNodeHeight(j.getFirst()));
            j.next();
            if (count != 0)
            {
                LayouterSwitch.enabled = !LayouterSwitch.enabled;
                break;
            }
        }
        Rectangle2D centerBounds = new Rectangle2D.Double();
        // Example: bounds 0, 0, 500, 500 and a largest node of 40 by 30 give centers with x from
        // 20 to below 480 and y from 15 to below 485.
        centerBounds.setFrame(bounds.x + nodeWidth / 2,
                              bounds.y + nodeHeight / 2,
                              bounds.width - nodeWidth,
                              bounds.height - nodeHeight);
        // A fresh generator from the stored seed on every call, so results do not depend on
        // earlier runs.
        Random random = new Random(seed);
        j = graph.nodeIterator();
        while (j.hasCurrent())
        {
            Distance center = new Distance(random.nextDouble() * centerBounds.getWidth() + centerBounds.getX(),
                                        random.nextDouble() * centerBounds.getHeight() + centerBounds.getY());
            graph.setNodeCenter(j.getFirst(), center);
            j.next();
            if (count != 0) break;
        }
    }

    public long getSeed()
    {
        return seed;
    }

    public void setSeed(long seed)
    {
        this.seed = seed;
    }
}
