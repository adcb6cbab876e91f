/*
 * A bucket of graph nodes that all share the integer priority stored in it.
 */
package collections.priority;

import app.graph.Bundle;

class BucketNode extends Bundle {

    int priority;

    BucketNode(int priority) {
        this.priority = priority;
    }

    int getPriority() {
        return priority;
    }
}
