package layout.ports.placement;

import app.graph.Slot;

/**
 * Holds the head cell of a list together with a counter.
 */
class Bucket {

    /**
     * Both fields are package-visible. This class does not keep count in step with the list.
     */
    Slot head;
    int count;

    private Bucket() {
    }
}
