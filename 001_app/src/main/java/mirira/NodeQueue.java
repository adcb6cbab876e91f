/*
 * Priority queue over candidate nodes: the lowest stored level wins, and ties go to the larger
 * width-times-height area. Every peek first removes and hides nodes with in-degree zero from the
 * order bundle, which is sorted topologically when the queue is built. A candidate qualifies only
 * when its partner is absent or has in-degree zero. poll removes the chosen node and hides its
 * partner, and clear2 or dispose reset both the candidates and the levels.
 */
package mirira;

import app.config.IntMaps;
import collections.priority.IntKeyQueue;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;

class NodeQueue implements IntKeyQueue
{
  private LayoutGraph graph;

  private Graph layout;

  private Bundle candidates;

  private IntMap priorities;

  private IntMap partners;

  private Bundle order;

  NodeQueue(LayoutGraph graph, Graph layout, IntMap partners, Bundle order)
  {
    this.graph = graph;
    this.layout = layout;
    this.partners = partners;
    candidates = new Bundle();
    priorities = IntMaps.newMap();
    this.order = order;

    // Sorting happens once here, so nodes added to order later are not placed in topological
    // order.
    order.sort(new TopologicalOrderComparator(layout));
  }

  public boolean isEmpty()
  {
    return candidates.isEmpty();
  }

  public boolean contains(Node node)
  {
    return candidates.contains(node);
  }

  public void add(Node node, int priority)
  {
    candidates.add(node);
    priorities.setInt(node, priority);
  }

  public Node peek()
  {
    if (isEmpty())
    {
      return null;
    }

    Node best = null;
    double maxWeight = 0;
    int minLevel;

    {
      NodeIterator ci = order.newCursor();
      minLevel = Integer.MAX_VALUE;

      while (ci.hasCurrent())
      {
        Node n = ci.getFirst();

        // These hides run before the candidate loop, so the partner in-degree checks below see the
        // graph after them.
        if ((n.getInDegree() == 0))
        {
          order.removeCursor(ci);
          layout.hideNode(n);
        }
        ci.next();
      }
    }

    for (NodeIterator ci = candidates.newCursor(); ci.hasCurrent(); ci.next())
    {
      Node n = ci.getFirst();
      double weight = graph.getNodeWidth(n) * graph.getNodeHeight(n);
      int l = getLevel(n);
      Node p2 = (Node) partners.get(n);

      if (p2 == null || p2.getInDegree() == 0)
      {
        // With levels 2 (area 10), 2 (area 30) and 3, the level-2 node with area 30 is chosen.
        if ((minLevel > l) || (minLevel == l && weight > maxWeight))
        {
          best = n;
          minLevel = l;
          maxWeight = weight;
        }
      }
    }

    if (best == null)
    {
      // Reached when candidates exist but none of them has a qualifying partner.
      throw new RuntimeException("Found no valid element!");
    }

    return best;
  }

  public Node poll()
  {
    Node poll = peek();
    candidates.remove(poll);
    Node partially = (Node) partners.get(poll);
    if (partially != null)
    {
      // The partner is hidden as soon as its node leaves the queue.
      layout.hideNode(partially);
    }
    return poll;
  }

  public void clear2()
  {
    candidates.clear();
    // A fresh map replaces the old one so levels from earlier candidates do not linger.
    priorities = IntMaps.newMap();
  }

  public int getLevel(Node node)
  {
    return priorities.getInt(node);
  }

  public void changeLevel(Node node, int level)
  {
    priorities.setInt(node, level);
  }

  public void dispose()
  {
    clear2();
  }
}
