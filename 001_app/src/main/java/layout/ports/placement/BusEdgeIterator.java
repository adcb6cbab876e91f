/*
 * Walks the graph's nodes in shuffled order, with each node repeated copies times while
 * Config2.altFlow is off. remove flags the node last returned, and from then on hasNext skips
 * every remaining copy of that node.
 */
package layout.ports.placement;

import app.config.SeededRandom;
import app.graph.Bundle;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import java.util.Iterator;
import java.util.NoSuchElementException;

class BusEdgeIterator implements Iterator {
  private final Node[] nodes;
  private boolean[] removed;
  private int cursor;

  BusEdgeIterator(LayoutGraph graph, int copies) {
    boolean cfg = Config2.altFlow;
    Bundle bundle = new Bundle();
    NodeIterator ni = graph.nodes();
    while (ni.ok()) {
      Node n = ni.node();
      for (int i = 0; i < copies; i++) {
        try {
          bundle.add(n);
          if (cfg) { break; }
        } catch (NoSuchElementException e) { throw e; }
      }
      ni.next();
      if (cfg) { break; }
    }
    SeededRandom rng = new SeededRandom(bundle.size());
    nodes = bundle.toNodeArray();
    rng.shuffle(nodes);
    // Indexed by node index, not by position in the shuffled array, so flagging one copy hides all
    // of its copies.
    removed = new boolean[graph.nodeCount()];
  }

  public Object next() {
    try {
      // hasNext first moves the cursor past removed nodes, so next never returns a flagged node.
      if (hasNext()) return nodes[cursor++];
      throw new NoSuchElementException();
    } catch (NoSuchElementException e) { throw e; }
  }

  public void remove() {
    try {
      // remove before any next call throws; a second remove just flags the same node again.
      if (cursor == 0) throw new IllegalStateException();
      Node n = nodes[cursor - 1];
      removed[n.index()] = true;
    } catch (NoSuchElementException e) { throw e; }
  }

  public boolean hasNext() {
    boolean cfg = Config2.altFlow;
    // The cursor moves only over removed entries, so calling hasNext again without next changes
    // nothing.
    while (cursor < nodes.length) {
      Node n = nodes[cursor];
      boolean tr;
      try {
        tr = removed[n.index()];
        if (cfg) { return tr; }
      } catch (NoSuchElementException e) {
        throw e;
      }
      try {
        if (!tr) { return true; }
      } catch (NoSuchElementException e) {
        throw e;
      }
      cursor++;
      if (cfg) { break; }
    }
    return false;
  }
}
