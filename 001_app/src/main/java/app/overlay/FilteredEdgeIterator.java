/*
 * Walks the reverse cursor of one node and passes qualifying arcs to its GroupNodeCreator's
 * dropArc while the creator's pending collection stays empty.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;

final class FilteredEdgeIterator
  implements ItemIterator
{
  private final Node node;
  private final ArcIterator edges;
  private final GroupNodeCreator creator;

  FilteredEdgeIterator(GroupNodeCreator cr, Node left, Node right)
  {
    this.creator = cr;
    this.node = left;
    this.edges = right.newReverseCursor();

    this.edges.rewind();
  }

  public boolean hasMore()
  {
    boolean flag = ConnectionEnd.flag;
    boolean empty;
    while (true)
    {
      if (this.edges.hasNext())
      {
        empty = this.creator.pending.isEmpty();

        if (flag)
          break;

        if (empty)
        {
          Arc edge = this.edges.getNode();

          Node endNode = this.creator.context.parentOf(edge.getTarget());

          // An arc is dropped when it is not a loop, its target's parent is the creator's group
          // node or not yet visited, and that parent is not this iterator's node.
          if ((!edge.isLoop()) && ((endNode == GroupNodeCreator.getGroupNode(this.creator)) || (!this.creator.visited.get(endNode.getIndex()))) && (endNode != this.node))
          {
            this.creator.dropArc(edge);
          }

          this.edges.step();

          continue;
        }
      }
      empty = this.edges.hasNext();
      break;
    }
    return !empty;
  }
}
