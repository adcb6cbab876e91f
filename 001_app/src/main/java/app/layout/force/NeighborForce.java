package app.layout.force;

/**
 * Applies force displacements relative to the neighboring bound groups
 * of a node.
 */
final class NeighborForce implements Force
{
    /**
     * Minimum ideal distance. Gaps smaller than 300 are raised to it.
     */
    private static final double CUTOFF = 300.0;

    private int exponent;

    private final ForcePassContext params;

    //
    //  Construction
    //

    /**
     * Creates a new NeighborForce instance.
     */
    NeighborForce(ForcePassContext params)
    {
        this.params = params;

        exponent = 2;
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

    private double pairForce(
        double nx,
        double near,
        double cost)
    {
        int trace = ForceLayoutSettings.trace;

        double dx = near - nx;

        double absdx = Math.abs(dx);

        // Positions that practically coincide give no force, which avoids dividing by absdx.
        if (absdx < 0.001)
        {
            return 0.0;
        }

        double dlen = Math.max(CUTOFF, cost);

        double force;

        switch (exponent)
        {
        case 1:
            force = 1.0 / dlen;

            if (trace == 0)
            {
                break;
            }
        case 2:
            // Mode 2 pull is |dx|/dlen². At |dx|=150 with dlen=300 it is 1/600 per unit of dx.
            force = absdx / (dlen * dlen);

            if (trace == 0)
            {
                break;
            }
        default:
            force = MathUtil.pow(absdx / dlen, exponent) / absdx;

            break;
        }

        dx = dx * force;

        return dx;
    }

    private double horizontalForce(LayoutNodeView node)
    {
        double result = 0.0;

        int index = params.boundsOf(node).getLeft().getIndex();

        // The first group has no left neighbour. The gap between groups i and i+1 is stored at
        // index i.
        if (index > 0)
        {
            int index2 = index - 1;

            result += pairForce(node.getX(),
                    ForcePassContext.getXNodes(params)[index2].getPosition(),
                    ForcePassContext.nodeRadiusOf(params, index2));
        }

        if ((index + 1) < ForcePassContext.getXNodes(params).length)
        {
            int index2 = index + 1;

            result += pairForce(node.getX(),
                    ForcePassContext.getXNodes(params)[index2].getPosition(),
                    ForcePassContext.nodeRadiusOf(params, index));
        }

        return result;
    }

    private double verticalForce(LayoutNodeView node)
    {
        double result = 0.0;

        int index = params.boundsOf(node).getTop().getIndex();

        if (index > 0)
        {
            int index2 = index - 1;

            result += pairForce(node.getY(),
                    ForcePassContext.getYNodes(params)[index2].getPosition(),
                    ForcePassContext.edgeRadiusOf(params, index2));
        }

        if ((index + 1) < ForcePassContext.getYNodes(params).length)
        {
            int index2 = index + 1;

            result += pairForce(node.getY(),
                    ForcePassContext.getYNodes(params)[index2].getPosition(),
                    ForcePassContext.edgeRadiusOf(params, index));
        }

        return result;
    }

    /**
     * Apply the force on a vertex at the specified position and return a
     * displacement which represents the effect of the neighboring
     * bound groups around the affected vertex.
     *
     * @param   node    the node whose center is moved
     * @param   context    context of the layout run
     * @param   displacement        displacement applied to the node
     * @return the displacement applied to the node
     */
    public ReadablePosition applyForce(
        LayoutNodeView node,
        LayoutContext context,
        Displacement displacement)
    {
        int trace = ForceLayoutSettings.trace;

        // Selected nodes are pulled horizontally. Hidden nodes are pulled vertically, and with
        // trace set a hidden node's vertical result replaces the horizontal one.
        if (node.isSelected())
        {
            displacement.set(horizontalForce(node), 0.0, 0.0);

            if (trace == 0)
            {
                return displacement;
            }
        }

        if (node.isHidden())
        {
            displacement.set(0.0, verticalForce(node), 0.0);
        }

        return displacement;
    }
}
