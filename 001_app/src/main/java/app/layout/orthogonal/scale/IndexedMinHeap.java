/*
 * Binary min-heap of EdgeInfo entries ordered by their index field, stored from slot 1 of an
 * array. Each entry's weight field is kept equal to its current slot, so remove and updateKey can
 * start sifting at the entry's position without a search. push stores the key in index and the new
 * count in weight, then sifts up from the end.
 */
package app.layout.orthogonal.scale;

class IndexedMinHeap {

    // Datenfelder

    private EdgeInfo[] heap;
    private int count;

    // methode
    IndexedMinHeap(int maxsize) {
        // The two extra slots are needed because slot 0 holds the sifted entry as a stop for
        // siftUp, and siftDown writes a copy into slot count+1.
        heap = new EdgeInfo[maxsize +2];
        count = 0;
    }
    public void push(int i, EdgeInfo e) {
        ++count;
        e.index = i;
        e.weight = count;
        siftUp(count, e);
    }
    public void clear() {
        if(!RunFlags.SKIP_CHECKS) {
            for(int i = 1; i <= count; i++) {
                heap[i] = null;
            }
        }
        count = 0;
    }
    public void siftUp(int j, EdgeInfo e) {
        heap[0] = e;
        // The loop needs no test: once i reaches 0, heap[0] is e itself and e.index > e.index is
        // false, so it stops. Pushing into an empty heap gives j=1 and i=0, which stops at once.
        for(int i = j/2; true/*for entry heap[0]*/; j = i, i >>= 1){
            if(heap[i].index > e.index) {
                heap[j] = heap[i];
                heap[i].weight = j;
            } else break;
        }
        heap[j] = e;
        e.weight = j;
    }
    public void siftDown(int i, EdgeInfo e) {
        int j;
        EdgeInfo e1;
        for(j = i << 1, heap[count+1] = heap[count];
            j <= count;
            i = j, j <<= 1) {
            e1 = heap[j];
            if(j < count &&
               heap[j+1].index < e1.index) {
                ++j;
                e1 = heap[j];
            }

            if (e.index <= e1.index) {
                break;
            } else {
                heap[i] = e1;
                e1.weight = i;
            }
        }
        heap[i] = e;
        e.weight = i;
    }
    public void remove(EdgeInfo e) {
        EdgeInfo l = heap[count];
        heap[count] = null;
        --count;

        // The last entry fills the removed slot. It moves down if its key is larger and up
        // otherwise, and nothing moves when the removed entry was the last one.
        if(l==e)return;

        if(l.index > e.index)
            siftDown(e.weight, l);
        else
            siftUp(e.weight, l);
    }
    /**
     * This method only sifts toward the root, so newkey must not be larger than the old index.
     */
    public void updateKey(EdgeInfo e, int newkey) {
        e.index = newkey;
        siftUp(e.weight, e);
    }
    public EdgeInfo peek() { return heap[1]; }
    public boolean isEmpty() { return count == 0; }
    public int size() { return count; }
}
