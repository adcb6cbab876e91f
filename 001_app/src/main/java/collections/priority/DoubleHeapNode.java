/*
 * One heap entry: a double key, the stored value and its current heap slot.
 */
package collections.priority;

class DoubleHeapNode 
{
    double key;
    Object value;
    int index;
    
    
    DoubleHeapNode(double key, Object value, int index)
    {
        this.key = key;
        this.value = value;
        this.index = index;
    }
}
