/*
 * Configures an orthogonal, directed edge-cost model from a Mapping's primary and secondary
 * layouters. prepare accepts a layouter of kind 1 only. It reads offset, anchor and cost from a
 * primary CostContext or RoutingFlags, and falls back to a secondary CoreCriterion for offset and
 * anchor. createSettings builds per-edge RouterSettings from the same primary source, so its
 * branches follow the same CostContext-then-RoutingFlags order as prepare. getCost reports the
 * cost stored by prepare.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;

class EdgeCostModel extends CostModelBase
{
    private final Mapping layoutSource;
    private double cost;

    EdgeCostModel(Mapping layoutSource)
    {
        this.layoutSource = layoutSource;
    }

    @Override
    protected boolean prepare(LayoutGraph graph, CoreLayouter layouter, Attributes attrs)
    {
        // The cast throws ClassCastException for a layouter that is not a Mapping; any kind other
        // than 1 returns false and leaves the model unconfigured.
        if (((Mapping) layouter).getKind() != 1)
            return false;

        enabled = true;
        flipped = reversed = false;
        directed = true;
        orthogonal = true;

        CoreLayouter primary = layoutSource.getPrimary();

        // An incomplete CostContext leaves this block at once, so RoutingFlags values are skipped
        // too. A complete one sets offset and anchor, and ends the block when RoutingFlags.FLAG is 0.
        primarySettings:
        {
            if (primary instanceof CostContext)
            {
                CostContext context = (CostContext) primary;

                if (!context.isComplete())
                    break primarySettings;

                offset = context.getOffset();
                anchor = context.getAnchor();

                if (RoutingFlags.FLAG == 0)
                    break primarySettings;
            }

            // Reached when the primary is no CostContext, or is a complete one while
            // RoutingFlags.FLAG is nonzero; in that case a primary that is also a RoutingFlags
            // overwrites the offset and anchor just read.
            if (primary instanceof RoutingFlags)
            {
                RoutingFlags simple = (RoutingFlags) primary;

                // cost is assigned only here, so it stays 0.0 unless this branch runs.
                cost = simple.getCost();

                if (simple.hasAnchor())
                {
                   offset = simple.getOffset();
                    anchor = simple.getAnchor();
                }
            }
        }

        CoreLayouter secondary = layoutSource.getSecondary();

        if (secondary instanceof CoreCriterion)
        {
            CoreCriterion criterion = (CoreCriterion) secondary;

            // An offset of 0 counts as unset: the criterion fills offset and anchor only when the
            // primary gave none, e.g. a primary offset of 5 leaves the criterion unused.
            if (offset == 0
                && criterion.isDefined())
            {
                offset = criterion.getValue();
                anchor = new Distance(criterion.getX(), criterion.getY());
            }
        }

        return true;
    }

    @Override
    protected double getCost()
    {
        return cost;
    }

    @Override
    protected void complete(LayoutGraph graph)
    {
    }

    @Override
    protected boolean sameEdge(Arc a, Arc b)
    {
        return false;
    }

    @Override
    protected OrthogonalBase createSettings(Attributes attrs, Arc edge)
    {
        // The attribute's boolean for this edge goes to the RouterSettings constructor;
        // CostContext values follow, with its single margin used as both outer and inner margin.
        RouterSettings result = new RouterSettings(attrs.getBool(edge));

        CoreLayouter primary = layoutSource.getPrimary();

        if (primary instanceof CostContext)
        {
            CostContext context = (CostContext) primary;

            RouterSettings.setSpreadFactor(result, context.getSpreadFactor());
            RouterSettings.setMinSegment(result, context.getMinSegment());
            RouterSettings.setBendPenalty(result, context.getBendPenalty());
            RouterSettings.setOuterMargin(result, context.getMargin());
            RouterSettings.setInnerMargin(result, context.getMargin());

            if (RoutingFlags.FLAG == 0)
                return result;
        }

        // When FLAG is nonzero, a primary that is also a RoutingFlags replaces the minimum segment
        // set above and adds channel spacing.
        if (primary instanceof RoutingFlags)
        {
            RoutingFlags simple = (RoutingFlags) primary;

            RouterSettings.setMinSegment(result, simple.getMinSegment());
            RouterSettings.setChannelSpacing(result, simple.getChannelSpacing());
        }

        return result;
    }

}
