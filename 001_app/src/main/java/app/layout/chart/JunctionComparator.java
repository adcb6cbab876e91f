/*
 * Sorts node boxes by length, longest first, by negating the ascending ArraySorter result; the
 * router context is stored but plays no part in the comparison.
 */
package app.layout.chart;

import app.config.ArraySorter;
import java.util.Comparator;

class JunctionComparator implements Comparator
{
    private final RouterContext router;

    JunctionComparator(RouterContext routerContext)
    {
        this.router = routerContext;
    }

    @Override
    public int compare(Object object, Object object2)
    {
        NodeBox nodeBox = (NodeBox)object;
        NodeBox nodeBox2 = (NodeBox)object2;
        return -ArraySorter.compare(nodeBox.getLength(), nodeBox2.getLength());
    }
}
