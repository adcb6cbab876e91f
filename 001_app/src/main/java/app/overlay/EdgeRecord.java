/*
 * Holds one Edge2 together with its owning Diagram and two direction flags, all set once at
 * construction.
 */
package app.overlay;

final class EdgeRecord {

    Diagram owner;
    Edge2 edge;
    boolean reversed;
    boolean flipped;

    EdgeRecord(Diagram owner, Edge2 edge, boolean reversed, boolean flipped) {
        this.owner = owner;
        this.edge = edge;
        this.reversed = reversed;
        this.flipped = flipped;
    }
}
