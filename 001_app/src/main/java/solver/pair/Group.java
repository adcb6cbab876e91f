/*
 * Keeps two ordered arc lists, sources and targets, for one node together with its GroupInfo. Arcs
 * are appended through addSource and addTarget. collectAll and newAllCursor build a fresh combined
 * list, sources first, on every call, so arcs added later do not show up in a list already
 * returned.
 */
package solver.pair;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.NodeList;

/**
 * Holds the source and target edges of one group node together with its group settings.
 */
public class Group
{

    NodeList sources, targets;
    GroupInfo info;
    Node node;
    private final SolverConstants owner;


    public Group( final SolverConstants dip, final Node host, final GroupInfo group )
    {
        owner = dip;
        sources = new NodeList();
        targets = new NodeList();
        info = group;
        node = host;
    }


    public ArcIterator newSourceCursor()
    {
        return sources.listCursor();
    }


    public ArcIterator newTargetCursor()
    {
        return targets.listCursor();
    }


    /**
     * Sources come before targets; with nothing added the result is empty.
     */
    public NodeList collectAll()
    {
        final NodeList all = new NodeList();
        all.appendAll( newSourceCursor() );
        all.appendAll( newTargetCursor() );
        return all;
    }


    public ArcIterator newAllCursor()
    {
        return collectAll().listCursor();
    }


    public Node getNode()
    {
        return node;
    }


    /**
     * Sum of the two list sizes, so an arc held in both lists is counted twice.
     */
    public int getTotalCount()
    {
        return getSourceCount() + getTargetCount();
    }


    public int getSourceCount()
    {
        return sources.size();
    }


    public int getTargetCount()
    {
        return targets.size();
    }


    public void addSource( final Arc arc )
    {
        sources.add( arc );
    }


    public void addTarget( final Arc arc )
    {
        targets.add( arc );
    }


    public GroupInfo getGroup()
    {
        return info;
    }
}
