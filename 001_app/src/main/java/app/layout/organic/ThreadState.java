package app.layout.organic;

import app.config.SeededRandom;
import app.graph.Node;

/**
 * Holds a node, an index and a random generator that is seeded
 * from the generator of the owning {@link WorkerPool}.
 */
class ThreadState
{
    private Node node;
    private int index;
    private SeededRandom random;

    private final WorkerPool pool;

    ThreadState(WorkerPool pool, Node node, int index){
       this.pool = pool;
       this.node = node;
       this.index = index;
       // The seed is drawn from the pool's generator, so the order of construction fixes each
       // state's sequence.
       random = new SeededRandom(WorkerPool.getRandom(pool).nextInt());
    }

    /**
     * Fetches the random instance.
     */
    public SeededRandom getRandom() {
        return random;
    }

    /**
     * Fetches the node.
     */
    public Node getNode() {
        return node;
    }

    /**
     * Fetches the index.
     */
    public int getIndex() {
        return index;
    }
}
