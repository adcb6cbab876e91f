/*
 * Orders Node objects by getDegree() in reverse, by negating ArraySorter.compare on the two
 * degrees; non-Node arguments fail the cast.
 */
package app.partition;

import app.config.ArraySorter;
import app.graph.Node;
import java.util.Comparator;

class DescendingWeightComparator implements Comparator
{
    private final BranchFinder outer;

    DescendingWeightComparator( final BranchFinder outer ) {
        this.outer = outer;
    }

    public int compare( final Object first, final Object second ) {
        return -ArraySorter.compare( ( (Node) first ).getDegree(), ( (Node) second ).getDegree() );
    }
}
