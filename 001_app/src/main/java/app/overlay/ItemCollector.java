/*
 * Lazily iterates over graph items in batches. A subclass's fill() appends the next batch to the
 * buffer, and hasNext refills once every buffered item has been returned, so iteration ends when a
 * fill adds nothing. The flags bitmask chooses which items the add helpers append. Each reversed
 * helper appends the same items in exactly the opposite order.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.Node;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class ItemCollector
	implements Iterator
{
// data
	final EditableValue graph;
	/**
	 * Bits: 1 the node, 2 the arc, 4 both connector ends, 8 items from the connector's cursor,
	 * 0x10 sides, 0x20 pins, 0x40 parts.
	 */
	final int flags;
	ArrayList items;
	int index;
	
// creation
	protected ItemCollector(EditableValue graph, int flags) {
		this.graph = graph;
		this.flags = flags;
	}

// iterator implementation
	public boolean hasNext() {
		try {
			if (items==null) init();
		} catch (NoSuchElementException ex) { throw ex; }
		
		try {
			// The buffer counts as spent once index passes its last slot. On the first call size
			// is 0, so 0 > -1 triggers a fill; after three items, 3 > 2 clears the buffer and
			// refills it.
			if (index>items.size()-1) {
				index = 0;
				items.clear();
				fill();
			}
		} catch (NoSuchElementException ex) { throw ex; }
		try {
			return (!items.isEmpty());
		} catch (NoSuchElementException ex) { throw ex; }
	}

	public Object next() {
		try {
			// hasNext has just ensured a buffered item, so index is valid here before it advances.
			if (hasNext())
				return items.get(index++);
		} catch (NoSuchElementException ex) { throw ex; }
		throw new NoSuchElementException();
	}
	
	public void remove() { throw new UnsupportedOperationException(); }
	
// creation
	void init() {
		items = new ArrayList();
	}

// operations
	abstract void fill();
	
	/**
	 * Appends in order: the arc, its first and second ends, the cursor's items, then the pins by
	 * index.
	 */
	void addNodeParts(Arc n) {
		boolean flag = ConnectionEnd.flag;
		try {
		// add the edge itself first
		if ((flags&2)!=0) items.add(n);
		} catch (NoSuchElementException ex) { throw ex; }
		ConnectorBase edge = graph.connectorOf(n);
		
		// add sources and targets then
		try {
		if ((flags&4)!=0) {
			items.add( edge.getFirstEnd());
			items.add( edge.getSecondEnd());
		}
		
		} catch (NoSuchElementException ex) { throw ex; }
		
		// add adjacent side nodes
		if ((flags&8)!=0) {
			for (NodeEdgeIterator j=edge.cursor(); j.hasNext(); ) {
				try {
					items.add(j.current());
					j.advance();
					if (flag) return;
				} catch (NoSuchElementException ex) { throw ex; }

			}
		}
		
		// add pins
		if ((flags&0x20)!=0) {
			for (int j=0,max=edge.pinCount(); j<max; j++) {
				items.add(edge.pinAt(j));
				if (flag) break;
			}
		}		
	}
	
	/**
	 * Appends in order: the node, its parts, then its sides.
	 */
	void addEdgeParts(Node n) {
		boolean flag = ConnectionEnd.flag;
		try {
			if ((flags&1)!=0) items.add(n);
		} catch (NoSuchElementException ex) { throw ex; }
		

		ConnectionEnd item = graph.dataOf(n);
		// parts
		if ((flags&0x40)!=0) {
			for (int j=0,max=item.partCount(); j<max; j++) {
				try {
					items.add(item.partAt(j));
					if (flag) return;
				} catch (NoSuchElementException ex) { throw ex; }
			}
		}
		
		// adjacent sides
		if ((flags&0x10)!=0) {
			for (int j=0,max=item.sideCount(); j<max; j++) {
				items.add(item.sideAt(j));
				if (flag) break;
			}
		}
	}
	
	/**
	 * Appends pins from last to first, then the cursor's items walking back from the last, then
	 * the second end before the first, and the arc last.
	 */
	void addNodeReversed(Arc edge) {
		boolean flag = ConnectionEnd.flag;
		ConnectorBase siamese = graph.connectorOf(edge);

		ends: {
			sides: {
				// add pins
				if ((flags&0x20)!=0) {
					for (int j=siamese.pinCount(); j>0; ) {
						try {
							items.add(siamese.pinAt(--j));
							if (flag) break sides;
						}  catch (NoSuchElementException ex) { throw ex; }
					}
				}
				
				// adjacent node
				if ((flags&8)!=0) {
					NodeEdgeIterator j=siamese.cursor();
					for (j.seekLast(); j.hasNext(); ) {
						try {
							items.add(j.current());
							j.previous();
							if (flag) break ends;
						} catch (NoSuchElementException ex) { throw ex; }
					}
				}	
			}

			try {
			// source and target
			if ((flags&4)!=0) {
				items.add(siamese.getSecondEnd());
				items.add(siamese.getFirstEnd());
			}
			} catch (NoSuchElementException ex) { throw ex; }
		}
		
		try {
		// the edge itself
		if ((flags&2)!=0) items.add(edge);
		return; } catch (NoSuchElementException ex) { throw ex; }
	}
	
	/**
	 * Appends sides from last to first, then parts from last to first, then the node.
	 */
	void addEdgeReversed(Node n) {
		boolean flag = ConnectionEnd.flag;
		ConnectionEnd item = graph.dataOf(n);

		parts: {
			// adjacent sides
			if ((flags&0x10)!=0) {
				for (int j=item.sideCount(); j>0; ) {
					try {
						items.add(item.sideAt(--j));
						if (flag) break parts;
					} catch (NoSuchElementException ex) { throw ex; }
				}
			}

			// parts
			if ((flags&0x40)!=0) {
				for (int j=item.partCount(); j>0; ) {
					try {
						items.add(item.partAt(--j));
						if (flag) return;
					} catch (NoSuchElementException ex) { throw ex; }
				}
			}
		}
		
		try {
			if ((flags&1)!=0) items.add(n);
		} catch (NoSuchElementException ex) { throw ex; }
	}
}
