/*
 * Orders arc objects by the int stored for each in the given map, handing the two ints to
 * ArraySorter.compare.
 */
package app.layout.orthogonal.partition;

import java.util.Comparator;

import app.config.ArraySorter;
import app.graph.CapacityMap;

/**
 * compare two edges according to their order id.
 */
class EdgeOrderComparator implements Comparator
{

    final private CapacityMap edge2OrderId;
    final private PlanarEdgeRouter router;

    EdgeOrderComparator( PlanarEdgeRouter router, CapacityMap edgeToOrderId )
    {
        this.router = router;
        edge2OrderId = edgeToOrderId;
    }

    /**
     * Both objects are looked up in the same map, so only their stored ids decide the order.
     */
    public int compare( Object o1, Object o2 )
    {

        int index1 = edge2OrderId.getInt( o1 );

        int index2 = edge2OrderId.getInt( o2 );

        return ArraySorter.compare( index1, index2 );
    }
}
