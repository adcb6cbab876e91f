/*
 * Base for searches that collect items from a graph while keeping a list of pending iterators,
 * used as a stack. The subclass's update drives the search. fill looks only at the last pending
 * entry and runs only while no items have been collected yet.
 */
package app.overlay;

import java.util.ArrayList;
import java.util.BitSet;

import app.graph.group.GraphContext;

abstract class AbstractPendingSearch extends ItemCollector {
    final GraphContext context;
    BitSet bits;
    ArrayList pending;
	
    AbstractPendingSearch(EditableValue graph, GraphContext context, int mode) {
		super(graph, mode);
		this.context = context;
	}

	void init() {
        items = new ArrayList();
        pending = new ArrayList();
        // The bit set is sized from the graph at init time; update runs last so subclasses see
        // items, pending and bits all set.
        bits = new BitSet(graph.size());
        update();
    }

    abstract void update();
    
    void fill() {
    	boolean g = ConnectionEnd.g;
        while (items.isEmpty() && !pending.isEmpty()) {
            // last pending iterator
            int lastIdx = pending.size() - 1;
            ItemIterator lastPending = (ItemIterator) pending.get(lastIdx);
            if (!lastPending.hasMore()) {
                continue;
            }
            
            pending.remove(lastIdx);
            if(g)
            	break;
        }
    }
}
