/*
 * Labels biconnected components from the callbacks of a depth-first search driven by Delegate.
 * Each visited edge is pushed on a stack. When a finished tree edge shows that the child's subtree
 * cannot reach above the parent, edges are popped down to that edge and stamped with
 * componentCount in componentSink, and the parent is flagged in flags as an articulation node.
 * Arrays are indexed by node index.
 */
package app.partition;

import app.config.ObjectStack;
import app.graph.Arc;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;

/**
 * Assigns biconnected component numbers to the edges and marks the
 * articulation nodes during a depth-first search. Self-loops get the
 * component number <code>-1</code>.
 */
class ComponentFinder extends Delegate {

  int[] lowLink;

  int[] dfsNumber;
  
  ObjectStack stack;

  CapacityMap componentSink;

  IntMap flags;

  boolean pendingRoot;

  int componentCount;

  ComponentFinder(CapacityMap sinkMap, IntMap flags) {
    this.flags = flags;
    this.componentSink = sinkMap;
    this.pendingRoot = false;
  }

  /**
   * The arrays and stack must be sized before super.begin starts the traversal that calls the
   * other hooks; the stack holds at most one entry per arc.
   */
  public void begin(Graph graph) {
    lowLink = new int[graph.nodeCount()];
    dfsNumber = new int[graph.nodeCount()];
    stack = new ObjectStack(graph.arcCount());
    super.begin(graph);
  }

  /**
   * A node's low link starts equal to its own DFS number and is only lowered afterwards.
   */
  protected void setDfsNumber(Node node, int number) {
    dfsNumber[node.getIndex()] = lowLink[node.getIndex()] = number;
  }

  protected void visitEdge(Arc arc, Node from, boolean upwards) {
    stack.push(arc);
    if (!upwards) {
      if (arc.isLoop()) {
        componentSink.set(arc, -1);
        stack.pop();
        if (!Flags.ENABLED) return;
      }
      Node other = arc.opposite(from);
      lowLink[other.getIndex()] = Math.min(
          lowLink[other.getIndex()], dfsNumber[from.getIndex()]);
    }
  }

  protected void finishNode(Node node) {
    pendingRoot = false;
  }

  protected void finishEdge(Arc arc, Node from) {
    Node other = arc.opposite(from);
    // from is the child here; a low link no smaller than the parent's number closes a component at
    // the parent.
    if (lowLink[from.getIndex()] >= dfsNumber[other.getIndex()]) {
      while (stack.peek() != arc) {
        componentSink.set(stack.pop(), componentCount);
      }
      componentSink.set(stack.pop(), componentCount);
      componentCount++;
      // the root is only an articulation node once a second component ends at it
      if (stack.isEmpty()) {
        if (pendingRoot) {
          flags.setBool(other, true);
        } else {
          pendingRoot = true;
        }
      } else {
        flags.setBool(other, true);
      }
    }
    // The child's low link is passed up to the parent after the component check.
    lowLink[other.getIndex()] = Math.min(
        lowLink[other.getIndex()], lowLink[from.getIndex()]);
  }

}
