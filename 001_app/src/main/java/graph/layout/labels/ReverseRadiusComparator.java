/*
 * Sorts edges in descending order of the index that ClusterInfo stores for each edge's slot.
 */
package graph.layout.labels;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.Arc;
import app.graph.CapacityMap;

/**
* Orders edges by descending index in the given cluster info.
*/

class ReverseRadiusComparator implements Comparator {
    private final ClusterInfo clusterInfo;
    private final CapacityMap indexMap;
    
    ReverseRadiusComparator(ClusterInfo clusterInfo, CapacityMap indexMap) {
        
        this.clusterInfo = clusterInfo;
        this.indexMap = indexMap;
    }
    
    public int compare(Object o, Object o1) {
        
        Arc a1 = (Arc) o;
        Arc a2 = (Arc) o1;
        
        // The map gives each edge's slot in the cluster arrays. Negating the ascending comparison
        // of the slot indices puts index 4 before index 1.
        int id1 = indexMap.getInt(a1);
        int id2 = indexMap.getInt(a2);
        
        return -ArraySorter.compareInts(clusterInfo.getIndex(id1), clusterInfo.getIndex(id2));
    }
}
