package app.layout.force;

import app.graph.PathIterator;

/**
 * Repulsion force applied at node centers within a box group.
 */
final class RepulsionForce implements Force
{
    private static final double ZERO_VALUE = 0.0;

    private int exponent;

    private final ForcePassContext params;

    //
    //  Construction
    //

    RepulsionForce(ForcePassContext params)
    {
        this.params = params;

        exponent = 3;  // Initial
    }

    //
    //  Accessors & Mutators
    //

    public int getExponent()
    {
        return exponent;
    }

    public void setExponent(int exponent)
    {
        this.exponent = exponent;
    }

    //
    //  Utility
    //

    /**
     * The raw force on one axis.
     *
     * @param   value    position of the affected node
     * @param   rawFar    position of the other node or bound
     * @param   radius    radius used to reduce the distance
     * @param   cost    adjustment to the force displacement
     * @param   below    flag which selects the side being tested
     * @return the force along the axis
     */
    private double axisForce(double value,
        double rawFar,
        double radius,
        double cost,
        boolean below)
    {
        int trace = ForceLayoutSettings.trace;

        double dsp = value - rawFar;

        // True when the other position is on the side selected by below, so the two do not overlap
        // on this axis.
        boolean isSeparated = ((below && (dsp >= 0.0)) || (!below && (dsp <= 0.0)));

        double distance = Math.abs(dsp);

        double result;

        if (isSeparated)
        {
            // The separated case grows with distance and is negated for below.
            result = MathUtil.pow(distance + radius + cost, exponent);

            return below ? -result : result;
        }

        // The gap is floored at 0.001 so overlapping nodes do not divide by zero.
        double gap = Math.max(distance - radius, 0.001);

        // With trace set, the cases fall through to the power-law branch.
        switch (exponent)
        {
        case 1:
            result = cost / (gap * distance);

            if (trace == 0)
            {
                break;
            }
        case 2:
            result = (cost * cost) / (gap * gap * distance);

            if (trace == 0)
            {
                break;
            }
        default:
            result = MathUtil.pow(cost / gap, exponent) / distance;
        }

        return dsp * result;
    }

    /**
     * Apply force on the specified node, and return a mutable vector representing
     * the displacement applied.
     *
     * @param   node    the node whose center is moved
     * @param   context    context of the layout run
     * @param   displacement        displacement applied to the node
     * @return computed displacement to be added to the node
     */
    public ReadablePosition applyForce(
        LayoutNodeView node,
        LayoutContext context,
        Displacement displacement)
    {
        int trace = ForceLayoutSettings.trace;

        // Without placements, or for active nodes, the incoming displacement is returned
        // untouched.
        if ((ForcePassContext.getBoundsByPart(params) == null) ||
            node.isActive())
        {
            return displacement;
        }

        double result = ZERO_VALUE;

        double nx = node.getX();
        double ny = node.getY();

        // Hidden nodes are repelled only vertically, by the lower and then the upper members of
        // their top group.
        if (node.isHidden())
        {
            VerticalBoundGroup vertical = params.boundsOf(node).getTop();

            double cost = ZERO_VALUE;

            /*
             * The layering neighbors (lower layers only).
             */
            cost += vertical.getLowerOffset();

            PathIterator members = vertical.getLowerMembers().cursor();

            while (members.hasNext())
            {
                LayoutNodeView far = (LayoutNodeView)members.current();

                double rawFar = far.getY();

                result +=
                    axisForce(
                        ny,
                        rawFar,
                        far.getRadius(),
                        cost,
                        false);

                members.advance();
            }

            // The cost is reset so the upper offset does not stack on the lower one.
            cost=0;

            /*
             * The layering neighbors (higher layers only).
             */
            cost += vertical.getUpperOffset();

            members = vertical.getUpperMembers().cursor();

            while (members.hasNext())
            {
                LayoutNodeView far = (LayoutNodeView)members.current();

                double rawFar = far.getY();

                result +=
                    axisForce(
                        ny,
                        rawFar,
                        far.getRadius(),
                        cost,
                        true);

                members.advance();
            }

            displacement.set(0.0, result, 0.0);

            if (trace == 0)
            {
                return displacement;
            }
        }

        // Selected nodes are repelled only horizontally, from their left group's members.
        if (node.isSelected())
        {
            HorizontalBoundGroup horizontal = params.boundsOf(node).getLeft();

            double cost = ZERO_VALUE;

            /*
             * The layering neighbors (left only).
             */
            cost += horizontal.getLowerOffset();

            PathIterator members = horizontal.getLowerMembers().cursor();

            while (members.hasNext())
            {
                LayoutNodeView far = (LayoutNodeView)members.current();

                double rawFar = far.getX();

                result +=
                    axisForce(
                        nx,
                        rawFar,
                        far.getRadius(),
                        cost,
                        false);

                members.advance();
            }

            cost=0;

            /*
             * The layering neighbors (right only).
             */
            cost += horizontal.getUpperOffset();

            members = horizontal.getUpperMembers().cursor();

            while (members.hasNext())
            {
                LayoutNodeView far = (LayoutNodeView)members.current();

                double rawFar = far.getX();

                result +=
                    axisForce(
                        nx,
                        rawFar,
                        far.getRadius(),
                        cost,
                        true);

                members.advance();
            }

            displacement.set(result, 0.0, 0.0);

            if (trace == 0)
            {
                return displacement;
            }
        }

        double near;
        double far;
        double radius;
        double cost;

        // Any other node is pushed by the four walls of its box group, and both axes are set
        // together.
        result = ZERO_VALUE;

        /*
         * Repel the sides of this node's box group.
         */
        HorizontalBoundGroup horizontal = params.boundsOf(node).getLeft();

        near = horizontal.getPosition();
        far = nx;
        radius = node.getRadius();
        cost = ZERO_VALUE;

        cost += horizontal.getUpperOffset();

        // The node position is passed as value and the wall as rawFar.
        result += axisForce(far, near, radius, cost, false);

        horizontal = params.boundsOf(node).getRight();

        near = horizontal.getPosition();
        far = nx;
        radius = node.getRadius();
        cost = ZERO_VALUE;

        cost += horizontal.getLowerOffset();

        result += axisForce(far, near, radius, cost, true);

        double y = ZERO_VALUE;

        /*
         * Repel the top and bottom of this node's box group.
         */
        VerticalBoundGroup vertical = params.boundsOf(node).getTop();

        near = vertical.getPosition();
        far = ny;
        radius = node.getRadius();
        cost = ZERO_VALUE;

        cost += vertical.getUpperOffset();

        y += axisForce(far, near, radius, cost, false);

        vertical = params.boundsOf(node).getBottom();

        near = vertical.getPosition();
        far = ny;
        radius = node.getRadius();
        cost = ZERO_VALUE;

        cost += vertical.getLowerOffset();

        y += axisForce(far, near, radius, cost, true);

        displacement.set(result, y, 0.0);

        return displacement;
    }
}
