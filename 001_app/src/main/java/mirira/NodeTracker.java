/*
 * Keeps nodes in a Bundle and maps each node to the slot that track appended, so untrack can
 * remove by slot directly. Nodes not added through track fall back to removal by value.
 */
package mirira;

import app.config.IntMaps;
import app.graph.Bundle;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.Slot;

class NodeTracker
{
  private final Bundle nodeSet;

  private final IntMap cluster;

  NodeTracker()
  {
    this(new Bundle());
  }

  NodeTracker(Bundle nodeSet)
  {
    this.nodeSet = nodeSet;
    cluster = IntMaps.newMap();
  }

  void track(Node node)
  {
    Slot slot = nodeSet.append(node);
    cluster.set(node, slot);
  }

  void untrack(Node node)
  {
    Slot slot = (Slot) cluster.get(node);
    if (slot != null)
    {
      nodeSet.removeSlot(slot);
      // The mapping is cleared, so a second untrack of the same node takes the removal-by-value
      // path.
      cluster.set(node, null);
    } else
    {
      nodeSet.remove(node);
    }
  }

  int size()
  {
    return nodeSet.size();
  }

  NodeIterator cursor()
  {
    return nodeSet.newCursor();
  }

  static Bundle nodeSetOf(NodeTracker tracker)
  {
    return tracker.nodeSet;
  }
}
