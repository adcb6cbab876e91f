/*
 * One heap entry: an int key, the stored value and its current heap slot.
 */
package collections.priority;

class IntHeapNode 
{
    int key;
    Object value;
    int index;
    
    
    IntHeapNode(int key, Object value, int index)
    {
        this.key = key;
        this.value = value;
        this.index = index;
    }
}
