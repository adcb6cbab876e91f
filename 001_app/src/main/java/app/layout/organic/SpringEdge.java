package app.layout.organic;

/**
 * Represents a spring
 */
class SpringEdge
{
    private SpringNode nodeA;
    private SpringNode nodeB;
    private double restLength;
    private double stiffness;
    private double energy;

    private static final double MIN_LENGTH_FACTOR = 1.5d;
    private static final double MAX_SCALE = 2.0d;

    /**
     * Constructs instance
     */
    SpringEdge(SpringNode nodeA, SpringNode nodeB) {
        this.nodeA = nodeA;
        this.nodeB = nodeB;
    }

    /**
     * Sets instance
     */
    void setNodeA(SpringNode nodeA) {
        this.nodeA = nodeA;
    }

    /**
     * Sets instance
     */
    void setNodeB(SpringNode nodeB) {
        this.nodeB = nodeB;
    }

    /**
     * Fetches ideal length
     */
    public double getRestLength() {
        return restLength;
    }

    /**
     * Fetches energy
     */
    public double getEnergy() {
        return energy;
    }

    /**
     * Fetches stiffness
     */
    public double getStiffness() {
        return stiffness;
    }

    /**
     * Fetches node
     */
    public SpringNode getNodeA() {
        return nodeA;
    }

    /**
     * Fetches node
     */
    public SpringNode getNodeB() {
        return nodeB;
    }

    /**
     * Updates the ideal spring length to avoid node overlaps.
     */
    public void updateRestLength()
    {
        boolean debugging = OrganicLayout.DEBUG;
        final double distance = distance();
        // Between two fixed nodes the spring keeps the current distance.
        if ((nodeA.isFixed() && nodeB.isFixed())) {
            restLength = distance;
            if (!debugging) {
                stiffness = 1.0d / (restLength * restLength);
                return;
            }
        }
        if (SpringNode.overlaps(nodeA, nodeB)) {
             // overlapping nodes get a longer spring
             restLength = Math.max(1 + distance * Math.min(idealLength(nodeA, nodeB),
                     MIN_LENGTH_FACTOR), distance + MAX_SCALE);
            if (debugging)
                restLength = distance;
        } else {
             restLength = distance;
        }
        // Stiffness is the inverse square of the rest length. A zero rest length yields infinity.
        stiffness = 1.0 / (restLength * restLength);
        return;
    }

    /**
     * Computes how much the distance of the two nodes would have to grow to remove their overlap,
     * at least 1; a zero delta counts as MIN_LENGTH_FACTOR.
     */
    private static double idealLength(SpringNode nodeA, SpringNode nodeB)
    {
        double deltaX = nodeA.getX() - nodeB.getX();
        // Example: widths 20 and 20 at x offset 10 give 40 / 20 = 2. The result takes the smaller
        // of the x and y factors, but never less than 1.
        double idealLength = deltaX == 0 ? MIN_LENGTH_FACTOR :
                (nodeA.getWidth() + nodeB.getWidth()) / (2.0d * Math.abs(deltaX));
        double deltaY = nodeA.getY() - nodeB.getY();
        return Math.max(1, Math.min(idealLength, deltaY == 0 ? MIN_LENGTH_FACTOR :
                (nodeA.getHeight() + nodeB.getHeight()) / (2.0d * Math.abs(deltaY))));
    }

    /**
     * Compute the distance between the ends of an edge.
     */
    public double distance()
    {
        double deltaX = nodeA.getX() - nodeB.getX();
        double deltaY = nodeA.getY() - nodeB.getY();
        return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
    }

    /**
     * Compute the energy of an edge.
     */
    public double computeEnergy()
    {
        double displacement = distance() - restLength;
        // Energy is quadratic in the deviation from the rest length, scaled by stiffness.
        energy = stiffness * displacement * displacement;
        return energy;
    }

    public SpringNode otherNode(SpringNode node)
    {
        // Any node other than nodeA maps to nodeA.
        return node == nodeA ? nodeB : nodeA;
    }
}
