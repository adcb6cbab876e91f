package app.layout2;

/**
 * Immutable rank, weight and lock flag of a node.
 */
public class NodeSpec 
{
    /**
     * No range is checked here; rank, weight and lock are stored exactly as given.
     */
    public NodeSpec(int rank, double weight, boolean lock)
    {
        this.rank = rank;
        this.weight = weight;
        this.locked = lock;
    }
    /**
     * Returns the rank assigned to the node.
     *
     * @return the node rank
     */
    public int getRank() 
    {
        return rank;
    }

    /**
     * Returns the weight assigned to the node.
     *
     * @return the node weight
     */
    public double getWeight() 
    {
        return weight; 
    }

    /**
     * Returns whether the node is locked.
     *
     * @return {@code true} if the node is locked
     */
    /**
     * The place along the path, in segments: the rank plus the weight.
     */
    public double getOrder()
    {
        return rank + weight;
    }

    public boolean isLocked()
    {
        return locked;
    }
    private final int rank;
    private final double weight;
    private final boolean locked;
}
