package app.layout.group;

import java.util.Comparator;

/**
 * A node comparator of a chain: where it finds two nodes equal, the next comparator of the chain
 * decides.
 */
abstract class DistanceComparatorBase implements Comparator {
    private Comparator next;

    void setNext(Comparator next) {
        this.next = next;
    }

    Comparator getNext() {
        return next;
    }
}
