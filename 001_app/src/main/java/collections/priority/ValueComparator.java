/*
 * Orders nodes by the int value each one has in an IntMap, lower values first.
 */
package collections.priority;

import app.config.ArraySorter;
import app.graph.IntMap;
import app.graph.Node;
import java.util.Comparator;

class ValueComparator implements Comparator 
{
    private final IntMap valueMap;
    private final SortedNodeQueue owner;
    
    
    ValueComparator(SortedNodeQueue owner, IntMap valueMap)
    {
        this.owner = owner;
        this.valueMap = valueMap;
    }


    public int compare(Object o1, Object o2) 
    {
        Node a = (Node)o1, b = (Node)o2;
        
        int valA = valueMap.getInt(a), valB = valueMap.getInt(b);
        
        if (valA == valB) {
            // equal values are ordered by node index
            return ArraySorter.compare(a.getIndex(), b.getIndex());
        } else {
            // Example: values 2 and 5 give -1 and values 5 and 2 give 1, so the node with the
            // smaller value sorts first.
            if (valA < valB) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
