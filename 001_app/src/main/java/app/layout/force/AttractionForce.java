/*
 * Pulls a node toward each neighbor reached through its arcs. The ideal length for each pair is
 * the edge route cost, lengthened by the grid gap between the two nodes' side bounds or multiplied
 * by layerFactor when their parents differ. applyForce resets the caller's Displacement and walks
 * the node's arc cursor. For each pair it picks one of three force formulas by a mode number and
 * adds the pull into the displacement, which it returns. gapBetween reads side bounds through the
 * panel's pass parameters, and returns no gap while those have no x-node array.
 */
package app.layout.force;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

/**
 * Force providing attraction between the centers of linked nodes.
 */
final class AttractionForce implements Force
{
    /**
     * Mode numbers pick the formula in applyForce: 1 gives a pull of magnitude d/ideal, 2 gives
     * (d/ideal)², any other nonzero value gives (d/ideal) raised to defaultMode, and 0 turns the
     * pull off for that pair. defaultMode is used both as a mode and as that exponent.
     */
    private int defaultMode;
    private int layerMode;
    private int edgeMode;
    private double layerFactor;

    /**
     * Supplies the shared pass parameters (x nodes and side bounds) that gapBetween consults.
     */
    private final ForceSettingsPanel panel;

    /**
     * Cost added per unit of grid gap; a gap of 2 adds 200 to the ideal length.
     */
    private static final int LIMIT_SCALE = 100;

    //
    //  Construction
    //

    AttractionForce(ForceSettingsPanel panel)
    {
        this.panel = panel;

        // By default, gapped pairs and cross-parent pairs get the linear pull, and all other pairs
        // get the squared pull.
        layerMode = edgeMode = 1;
        defaultMode = 2;

        layerFactor = 1.0;
    }

    //
    //  Accessors & Mutators
    //

    public int getDefaultMode()
    {
        return defaultMode;
    }

    public void setDefaultMode(int defaultMode)
    {
        this.defaultMode = defaultMode;
    }

    public int getLayerMode()
    {
        return layerMode;
    }

    public void setLayerMode(int layerMode)
    {
        this.layerMode = layerMode;
    }

    public int getEdgeMode()
    {
        return edgeMode;
    }

    public void setEdgeMode(int edgeMode)
    {
        this.edgeMode = edgeMode;
    }

    public double getLayerFactor()
    {
        return layerFactor;
    }

    public void setLayerFactor(double layerFactor)
    {
        this.layerFactor = layerFactor;
    }

    //
    //  Utility
    //

    private double gapBetween(LayoutNodeView first, LayoutNodeView second)
    {
        // Measures, in grid index steps, how far apart the side bounds of two nodes are, combining
        // the horizontal and vertical gaps as a Euclidean length. Example: left0=5 and right1=3
        // give result 3, and overlapping tops give topResult 0, so 3.0 is returned. If the
        // vertical gap were 4 as well, the result would be sqrt(16+9)=5.
        int trace = ForceLayoutSettings.trace;

        // Without an x-node array the side bounds cannot be looked up, so no gap is counted.
        if (ForcePassContext.getXNodes(ForceSettingsPanel.paramsOf(panel)) == null)
        {
            return 0.0;
        }

        SideBounds pl0 = ForceSettingsPanel.paramsOf(panel).boundsOf(first);
        SideBounds pl1 = ForceSettingsPanel.paramsOf(panel).boundsOf(second);

        if ((pl0 == null) || (pl1 == null))
        {
            return 0.0;
        }

        int result = 0;

        int left0 = pl0.getLeft().getIndex();
        int right0 = pl0.getRight().getIndex();
        int left1 = pl1.getLeft().getIndex();
        int right1 = pl1.getRight().getIndex();

        // A gap exists only when one range starts at or after the other ends, and the +1 makes
        // touching indices (left0 == right1) count as a gap of 1. When trace is nonzero both
        // directions are still tested, but each result is reset to 0.
        if (left0 >= right1)
        {
            result = (left0 - right1 + 1);

            if (trace != 0)
            {
                result = 0;
            }
        }

        if (trace != 0 || result == 0)
        {
            if (left1 >= right0)
            {
                result = (left1 - right0 + 1);

                if (trace != 0)
                {
                    result = 0;
                }
            }
        }

        int topResult = 0;

        int top0 = pl0.getTop().getIndex();
        int bottom0 = pl0.getBottom().getIndex();
        int top1 = pl1.getTop().getIndex();
        int bottom1 = pl1.getBottom().getIndex();

        if (top0 >= bottom1)
        {
            topResult = (top0 - bottom1 + 1);

            if (trace != 0)
            {
                topResult = 0;
            }
        }

        if (trace != 0 || topResult == 0)
        {
            if (top1 >= bottom0)
            {
                topResult = (top1 - bottom0 + 1);

                if (trace != 0)
                {
                    topResult = 0;
                }
            }
        }

        // When only one axis has a gap, it is returned unchanged, and the square root is taken
        // only when both are nonzero.
        if (topResult == 0)
        {
            return (double)result;
        }

        if (result == 0)
        {
            return (double)topResult;
        }

        return Math.sqrt ((topResult * topResult) + (result * result));
    }

    /**
     * Apply force on the specified node, and return a mutable vector representing
     * the displacement applied.
     *
     * @param   node    the node whose center is moved
     * @param   context    context of the layout run
     * @param   displacement        displacement applied to the node
     * @return the adjustment computed to be applied to the node center
     */
    public ReadablePosition applyForce(
        LayoutNodeView node,
        LayoutContext context,
        Displacement displacement)
    {
        int trace = ForceLayoutSettings.trace;

        Node vertex = node.getKey();
        ReadablePosition position = node.getPosition();

        // Resetting first discards anything the caller's object still holds, because every pull
        // below is added into it.
        displacement.reset();

        ArcIterator arcs = vertex.newLinkedCursor();

        while (arcs.hasNext())
        {
            Arc arc = arcs.current();

            Node neighbor = arc.opposite(vertex);

            if (neighbor != vertex)  // Don't self-attract
            {
                LayoutGraphContext graphContext = context.getGraphContext();

                LayoutNodeView other = graphContext.getPlacement(neighbor);

                /*
                 * Skip node pairs that are related in either direction.
                 */
                if (!(ForceSettingsPanel.reachesNodeFrom(node, other) ||
                    ForceSettingsPanel.reachesNodeFrom(other, node)))
                {
                    // The route cost is the starting ideal length; if the route is an EdgeLink,
                    // that is both node radii plus the link length.
                    double cost = graphContext.getEdgeRoute(arc).getCost();

                    int mode = defaultMode;

                    double gap = gapBetween(node, other);

                    // A grid gap lengthens the ideal distance and selects edgeMode; for example,
                    // cost 80 with gap 1.5 becomes 230.
                    if (gap > 0)
                    {
                        cost += (gap * LIMIT_SCALE);

                        mode = edgeMode;
                    }

                    // Cross-parent scaling runs only when there was no gap (or trace is set), so a
                    // gapped pair keeps edgeMode and its unscaled cost.
                    if (!(gap > 0) || (trace != 0))
                    {
                        if (node.getParent() != other.getParent())
                        {
                            cost *= layerFactor;

                            mode = layerMode;
                        }
                    }

                    if (mode != 0)
                    {
                        ReadablePosition otherPosition = other.getPosition();

                        double dx = otherPosition.getCoordX () - position.getCoordX ();
                        double dy = otherPosition.getCoordY () - position.getCoordY ();
                        double dz = otherPosition.getCoordZ () - position.getCoordZ ();

                        double d = Math.sqrt((dx * dx) + (dy * dy) + (dz * dz));

                        /*
                         * If nodes are stacked on top of each other, simply ignore the traction.
                         */
                        if (!(d < 0.001))
                        {
                            double ideal = cost;

                            /*
                             * Avoid dividing by a zero ideal length.
                             */
                            if (ideal == 0.0)
                            {
                                ideal = 0.001;
                            }

                            double force;

                            // Example with ideal 100 and d 200: mode 1 gives force 0.01, mode 2
                            // gives 0.02, and the power formula with defaultMode 3 gives 8/200 =
                            // 0.04. Multiplying the offset by these gives pulls of magnitude 2, 4
                            // and 8. When trace is nonzero each case falls through to the next, so
                            // the power formula's value is the one kept.
                            switch (mode)
                            {
                            case 1:
                                force = 1.0 / ideal;

                                if (trace == 0)
                                {
                                    break;
                                }

                            case 2:
                                force = d / (ideal * ideal);

                                if (trace == 0)
                                {
                                    break;
                                }

                            default:
                                force = MathUtil.pow(d / ideal, defaultMode) / d;
                            }

                            dx *= force;
                            dy *= force;
                            dz *= force;

                            /*
                             *  Add traction force!
                             */
                            displacement.addComponents(dx, dy, dz);
                        }
                    }
                }
            }

            // Advancing happens for every arc, including skipped ones, so the loop reaches its
            // end; with trace set only the first arc is processed.
            arcs.advance();

            if (trace != 0)
            {
                break;
            }
        }

        return displacement;
    }
}
