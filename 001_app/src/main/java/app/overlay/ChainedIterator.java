/*
 * Walks two iterators one after the other as a single read-only iterator, i1 first unless keep is
 * false, which swaps the order. The index only moves forward: hasNext skips each exhausted source,
 * and next depends on that skip.
 */
package app.overlay;

import java.util.Iterator;
import java.util.NoSuchElementException;

final class ChainedIterator implements Iterator {
	
	ChainedIterator(Iterator i1, Iterator i2, boolean keep) {
        try {
			if (keep) {
				iterators = new Iterator[] { i1, i2 };
            } else {
                iterators = new Iterator[] { i2, i1 };
            }
		}
        catch (NoSuchElementException nsexx) {
			throw nsexx;
		}
		index = 0;
	}
	
	public boolean hasNext() {
        boolean flag = ConnectionEnd.flag;
        for (; index < iterators.length;) {
            try {
                boolean hasNext = iterators[index].hasNext();
                if (flag) {
                    return hasNext;
                }
                if (hasNext) {
                    return true;
                }
            }
            catch (NoSuchElementException nsexx) {
                throw nsexx;
            }
            index++;
			if (flag) {
				break;
			}
        }
        return false;
	}

	public Object next() {
        try {
			if (hasNext()) {
				// hasNext has just moved index onto a source that reports an element, so this call
				// does not read from an exhausted iterator.
				return iterators[index].next();
            } else {
                throw new NoSuchElementException();
            }
		}
        catch (NoSuchElementException nsexx) {
			throw nsexx;
		}
	}
	
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	private final Iterator[] iterators;
	
	private int index;
}
