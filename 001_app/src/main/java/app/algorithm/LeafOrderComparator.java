/*
 * Orders the children of a node. When considerLeafState is set, it splits leaves (out-degree 0)
 * from inner nodes and puts the leaves first or last. Any other pair goes to the inherited key
 * comparison, whose sign is flipped when ascending is set.
 */
package app.algorithm;

import app.graph.Node;
import app.layout.tree.DoubleKeyComparator;

/**
 * das Objekt, das die Knoten vergleicht, um die Reihenfolge der Kinder eines Knotens
 * zu bestimmen.
 */
class LeafOrderComparator extends DoubleKeyComparator
{    
    private final boolean considerLeafState;
    private final boolean leafsTrailing;
    private final boolean ascending;
    private final AbstractAlgorithm owner;
    
    LeafOrderComparator(AbstractAlgorithm owner, boolean considerLeafState, boolean leafsTrailing, boolean ascending)
    {
        this.owner = owner;
        this.considerLeafState = considerLeafState;
        this.leafsTrailing = leafsTrailing;
        this.ascending = ascending;
    }
    
    public int compare(Object object1, Object object2)
    {
        if (considerLeafState)
        {
            final int degree1 = ((Node) object1).getOutDegree();
            final int degree2 = ((Node) object2).getOutDegree();
            
            // Only a pair of one leaf and one inner node is decided here. For example, with
            // leafsTrailing true, a leaf compared with a node of out-degree 3 gives 1, so the leaf
            // sorts after it. Two leaves or two inner nodes fall through to the key comparison.
            if (degree1 == 0 && degree2 > 0)
            {
                return leafsTrailing ? 1 : -1;
            }
            else if (degree1 > 0 && degree2 == 0)
            {
                return leafsTrailing ? -1 : 1;
            }
        }
        return ascending ? -super.compare(object1, object2) : super.compare(object1, object2);
    }
}
