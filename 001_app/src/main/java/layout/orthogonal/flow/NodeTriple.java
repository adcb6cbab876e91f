/*
 * Holds four LinkNodes, a list slot and a Rule, plus a cost fixed at construction. emit hands the
 * bundle and a segment list to the rule's afterSearch only once all four nodes are ready, so
 * callers can call it repeatedly as nodes become ready. Fields are read through static accessors,
 * with two names for each of the four nodes and for the slot.
 */
package layout.orthogonal.flow;

import app.graph.EdgeList;
import app.graph.Slot;

/**
 * Bundles two horizontal and two vertical nodes along with a reference to a
 * list slot. Once all four nodes are ready, the bundle is handed to its rule.
 */
class NodeTriple {

  private final LinkNode horizontalA;
  private final LinkNode horizontalB;
  private final LinkNode verticalA;
  private final LinkNode verticalB;
  private final Slot path;
  private final Rule sink;
  private final double cost;

  /**
   * Creates a new triple.
   */
  NodeTriple(LinkNode horizontalA, LinkNode horizontalB, LinkNode verticalA, LinkNode verticalB, Slot path,
      Rule sink) {
    this.horizontalA = horizontalA;
    this.horizontalB = horizontalB;
    this.verticalA = verticalA;
    this.verticalB = verticalB;
    this.path = path;
    this.sink = sink;
    // Only the second horizontal and the first vertical node count: costs 3 and 4 give 7, and
    // later changes to their costs are not reflected.
    cost = horizontalB.getCost() + verticalA.getCost();
  }

  void emit(EdgeList segments) {
    if (horizontalA.ready && horizontalB.ready && verticalA.ready && verticalB.ready) {
      sink.afterSearch(this, segments);
    }
  }

  static LinkNode first(NodeTriple triple) {
    return triple.horizontalA;
  }

  static LinkNode second(NodeTriple triple) {
    return triple.horizontalB;
  }

  static LinkNode third(NodeTriple triple) {
    return triple.verticalA;
  }

  static LinkNode fourth(NodeTriple triple) {
    return triple.verticalB;
  }

  static Slot slot(NodeTriple triple) {
    return triple.path;
  }

  static double getCost(NodeTriple triple) {
    return triple.cost;
  }

  static LinkNode getVerticalA(NodeTriple triple) {
    return triple.verticalA;
  }

  static LinkNode getHorizontalA(NodeTriple triple) {
    return triple.horizontalA;
  }

  static LinkNode getHorizontalB(NodeTriple triple) {
    return triple.horizontalB;
  }

  static LinkNode getVerticalB(NodeTriple triple) {
    return triple.verticalB;
  }

  static Slot getPath(NodeTriple triple) {
    return triple.path;
  }
}
