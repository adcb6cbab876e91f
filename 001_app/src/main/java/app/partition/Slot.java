package app.partition;

/**
 * An element of a union-find structure: the data it stands for, its parent towards the
 * representative of its set, and the rank that keeps the trees flat.
 */
class Slot {
    final Object data;
    Slot parent = this;
    int rank;

    Slot(Object data) {
        this.data = data;
    }
}
