/*
 * Keeps filter nodes in an EdgeList ordered by rank: findNearest inserts a node before the first
 * entry whose rank is not smaller. A new node therefore lands ahead of existing nodes with an
 * equal rank.
 */
package app.graph.solver;

import app.graph.EdgeList;
import app.graph.Slot;

class SortedNodeSet
{
  EdgeFilter owner;
  EdgeList nodes;
  
  SortedNodeSet(EdgeFilter forOwner)
  {
    nodes = new EdgeList();
    owner = forOwner;
  }
  
  public Slot findNearest(FilterNode node)
  {
    Slot f = nodes.head();
    while( f != null && ((FilterNode) nodes.valueOf( f)).getRank() < node.getRank())
    {
      f = nodes.nextOf( f);
    }
    
    return nodes.insertBefore( node, f);
  }

  public void remove(FilterNode node)
  {
    nodes.remove( node);
  }  
}
