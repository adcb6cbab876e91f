package app.layout2;

import java.util.Comparator;

import app.graph.Attributes;

/**
 * Orders the helper nodes of OrderingLayout by the current position of their items.
 */
class DataAcceptorFactory implements Comparator {
    private final Attributes items;

    DataAcceptorFactory(Attributes items) {
        this.items = items;
    }

    public int compare(Object a, Object b) {
        return Integer.compare(((OrderedItem) items.get(a)).getPosition(), ((OrderedItem) items.get(b)).getPosition());
    }
}
