/*
 * Array-backed binary min-heap ordered by the given comparator, with the smallest element at index
 * 0. Elements live in heap[0..size), and the children of slot i sit at 2i+1 and 2i+2. insert sifts
 * a new element up, and removeMin moves the last element to the root and sifts it down. Both moves
 * carry a hole through the array, shifting elements instead of swapping them, and the array grows
 * on demand during insert.
 */
package app.partition;

import java.util.Comparator;

class BinaryHeap {
    Object[] heap;
    Comparator comparator;
    int size;
    int capacity;

    BinaryHeap(int initialCapacity, Comparator comparator) {
        this.size = 0;

        this.heap = new Object[initialCapacity];
        this.comparator = comparator;
        this.capacity = initialCapacity;
    }

    /**
     * Uses the caller's array as storage without copying and heapifies it bottom-up, sifting down
     * each internal node from index length/2-1 to 0; for 7 elements that is slots 2, 1, 0.
     */
    BinaryHeap(Object[] initialData, Comparator comparator) {
        boolean singlePass = Flags.SINGLE_PASS;
        this.size = 0;

        this.heap = initialData;
        this.comparator = comparator;
        this.size = initialData.length;
        this.capacity = initialData.length;
        int i = initialData.length / 2 - 1;
        if (true) {
            while (true) {
                if (i >= 0) {
                    siftDown(i);
                    i--;
                    if (!singlePass) {
                        continue;
                    }
                }
                break;
            }
        }
    }

    /**
     * Moves the element at hole downward, at each level picking the smaller of two children and
     * shifting it up while the element is greater. The loop handles only slots with two children
     * (child < lastIndex); a lone last child is checked after the loop.
     */
    void siftDown(int hole) {
        int child;
        boolean singlePass = Flags.SINGLE_PASS;
        Object here = this.heap[hole];
        int prev = hole;
        child = 2 * hole + 1;
        int lastIndex = this.size - 1;
        int cmp;
        if (true) {
            while (true) {
                if (child < lastIndex) {
                    cmp = this.comparator.compare(this.heap[child], this.heap[child + 1]);
                    if (singlePass) {
                        break;
                    }
                    if (cmp > 0)
                        child++;
                    if (this.comparator.compare(here, this.heap[child]) > 0) {
                        this.heap[prev] = this.heap[child];
                        prev = child;
                        child = 2 * child + 1;
                        if (!singlePass)
                            continue;
                    }
                }
                // cmp is reused to hold the child index, so the check below can see whether the
                // descent stopped at a node whose only child is the last element.
                cmp = child;
                break;
            }
        }
        if (cmp == lastIndex && this.comparator.compare(here, this.heap[child]) > 0) {
            this.heap[prev] = this.heap[child];
            prev = child;
        }
        this.heap[prev] = here;
    }

    void insert(Object item) {
        boolean singlePass = Flags.SINGLE_PASS;
        if (this.size == this.capacity) {
            // Grows by min(2*capacity, 1024): capacity 10 becomes 30, capacity 600 becomes 1624.
            this.capacity += Math.min(2 * this.capacity, 1024);
            Object[] newHeap = new Object[this.capacity];
            System.arraycopy(this.heap, 0, newHeap, 0, this.heap.length);
            this.heap = newHeap;
        }
        int hole = this.size;
        if (hole > 0) {
            // Sift-up: while the parent compares greater than the item, the parent moves down into
            // the hole.
            int parent = (hole - 1) / 2;
            if (true) {
                while (true) {
                    if (this.comparator.compare(this.heap[parent], item) > 0) {
                        this.heap[hole] = this.heap[parent];
                        hole = parent;
                        if (singlePass)
                            return;
                        if (parent > 0) {
                            parent = (parent - 1) / 2;
                            if (!singlePass)
                                continue;
                        }
                    }
                    break;
                }
            }
        }
        this.heap[hole] = item;
        this.size++;
    }

    Object removeMin() {
        // The heap must be non-empty; with size 0 the index -1 access throws
        // ArrayIndexOutOfBoundsException, so check isEmpty first.
        Object min = this.heap[0];
        this.heap[0] = this.heap[--this.size];
        siftDown(0);
        return min;
    }

    boolean isEmpty() {
        return (this.size == 0);
    }

    int getSize() {
        return this.size;
    }

    /**
     * Returns raw storage order, which is heap order; only index 0 is guaranteed to be the
     * minimum.
     */
    Object elementAt(int idx) {
        return this.heap[idx];
    }
}
