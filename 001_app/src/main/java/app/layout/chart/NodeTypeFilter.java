/*
 * Marks nodes of degree exactly one: getBool is true only for a Node with one incident edge and
 * false for anything else, and get boxes that answer as a Boolean.
 */
package app.layout.chart;

import app.layout2.CoreLayouter;
import app.config.AbstractFilter;
import app.graph.Node;

class NodeTypeFilter extends AbstractFilter
{
    private final CoreLayouter catalog;

    NodeTypeFilter(CoreLayouter catalog)
    {
        this.catalog = catalog;
    }

    @Override
    public Object get(Object object)
    {
        return this.getBool(object) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public boolean getBool(Object object)
    {
        return object instanceof Node && ((Node)object).getDegree() == 1;
    }
}
