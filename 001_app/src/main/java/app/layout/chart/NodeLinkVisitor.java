/*
 * For each reported pair of BoundaryLinks, it adds an edge between their owners. It skips the pair
 * when findEdge on the first owner already returns an edge to the second.
 */
package app.layout.chart;

import app.geom.PairListener;
import app.graph.Graph;

class NodeLinkVisitor implements PairListener
{
    private final Graph graph;

    NodeLinkVisitor(Graph graph)
    {
        this.graph = graph;
    }

    @Override
    public void accept(Object a1, Object a2)
    {
        BoundaryLink node1 = (BoundaryLink) a1;
        BoundaryLink node2 = (BoundaryLink) a2;

        if (BoundaryLink.getOwner(node1).findEdge(BoundaryLink.getOwner(node2)) == null)
            graph.createEdge(BoundaryLink.getOwner(node1),
                BoundaryLink.getOwner(node2));
    }
}
