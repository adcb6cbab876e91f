package app.graph.route;

import app.layout2.ItemList;
import app.layout2.Router;
import app.layout2.Wrapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the association from slots to the items assigned to them.
 */
class RouteIndex {
    /** The slot descriptions with their capacities. */
    private ItemList graph;

    /** The item lists per slot. */
    private final HashMap edgeLists;

    /**
     * Creates a new index for the given slot descriptions.
     * @param graph the slot descriptions with their capacities
     */
    RouteIndex(ItemList graph) {
        this.graph = graph;
        edgeLists = new HashMap();
    }

    /**
     * Returns the items assigned to this slot.
     * @param p the key to the list
     * @return the list associated to the given slot
     */
    ArrayList getList(Router p) {
        return (ArrayList) edgeLists.get(p);
    }

    /**
     * Collects the slots whose capacity exceeds the number of assigned items.
     * @return the slots with remaining capacity
     */
    List getUnsatisfied() {
        final boolean halted = LayoutStage.flag;
        List result = new ArrayList();
        if (graph != null) {
            Iterator it = graph.iterator();
            while (it.hasNext()) {
                Wrapper descr = (Wrapper) it.next();
                ArrayList edges = getList(descr.getNode());
                if (halted) break;

                // A slot with no list counts as unsatisfied, even if its capacity is zero.
                if (edges == null || descr.getIndex() > edges.size()) {
                    result.add(descr.getNode());
                    if (halted) break;
                }
            }
        }
        return result;
    }

    /**
     * Collects the slots that are full.
     * @return the slots without remaining capacity
     */
    List getSatisfied() {
        final boolean halted = LayoutStage.flag;
        List result = new ArrayList();
        if (graph != null) {
            Iterator it = graph.iterator();
            while (it.hasNext()) {
                Wrapper descr = (Wrapper) it.next();
                ArrayList edges = getList(descr.getNode());
                if (halted) break;

                // This is the exact complement of getUnsatisfied for each slot.
                if (edges != null && descr.getIndex() <= edges.size()) {
                    result.add(descr.getNode());
                    if (halted) break;
                }
            }
        }
        return result;
    }

    /**
     * Removes the item from the given slot.
     * @param item the removed item
     * @param p the related slot
     */
    void remove(LabelItem item,
                               Router p) {
        if (edgeLists.containsKey(p)) {
            // Removes the first equal occurrence only; an empty list stays in the map.
            getList(p).remove(item);
        }
    }

    /**
     * Assigns the given item to the given slot.
     * @param item the item to add
     * @param p the related slot
     */
    void add(LabelItem item, Router p) {
        if (!edgeLists.containsKey(p)) {
            edgeLists.put(p, new ArrayList());
        }
        getList(p).add(item);
    }

    /**
     * Tells whether the given slot can take another item.
     * @param p the related slot
     * @return true if the capacity of the slot exceeds the number of assigned items
     */
    boolean isUnderCapacity(final Router p) {
        // Unknown slots, or slots missing from the descriptions, always report free capacity.
        if (edgeLists.containsKey(p)) {
            Iterator it = graph.iterator();
            while (it.hasNext()) {
                Wrapper seg = (Wrapper) it.next();
                if (seg.getNode() == p) {
                    // Slots are matched by identity, not equals.
                    return seg.getIndex() > getList(p).size();
                }
            }
        }
        return true;
    }
}
