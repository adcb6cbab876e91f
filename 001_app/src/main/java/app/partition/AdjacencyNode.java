/*
 * Linked adjacency-list entry holding a neighbour index, an arc weight, the next entry and a
 * community; clone copies the fields shallowly.
 */
package app.partition;

class AdjacencyNode implements Cloneable {
    int index;
    double weight;
    AdjacencyNode next;
    Community community;

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError("Bogus");
        }
    }
}
