/*
 * Per-node scratch record: a fixed index plus mutable kind, rank, weight, visited and
 * dfsNr/minDfsNr fields.
 */
package layout.balanced;

final class NodeData {

    final int index;
    byte kind;

    int rank;

    double weight;

    boolean visited;
    int dfsNr;
    int minDfsNr;

    NodeData(final int index) {
        super();
        this.index = index;
    }
}
