/*
 * Holds per-node state that is read and written through static accessors; the kind and the flag
 * are set once at construction and have no setters.
 */
package route.planner;

/**
 * Holds a kind, a flag, a weight, a count and an index, which are read
 * and written through static accessors.
 */
class NodeState {

  private double weight;

  private byte kind;
  
  private int count;

  private int index;
  
  private boolean flag;
  
  /**
   * Each setter returns the value it has just written, so a call can stand inside a larger
   * expression.
   */
  static int getIndex(final NodeState p) {
    return p.index;
  }

  private NodeState(final byte type, final boolean orientation) {
    this.kind = type;
    this.flag = orientation;
  }

  /**
   * The AccessTag argument is ignored; only the kind and flag values are kept.
   */
  NodeState(final byte type, final boolean orientation, final AccessTag tag) {
    this(type, orientation);
  }

  static int setIndex(final NodeState p, final int position) {
    p.index = position;
    return position;
  }

  static double setWeight(final NodeState p, final double weight) {
    p.weight = weight;
    return weight;
  }


  static int setCount(final NodeState p, final int count) {
    p.count = count;
    return count;
  }

  static byte getKind(NodeState p) {
          return p.kind;
  }


  static boolean getFlag(NodeState p) {
          return p.flag;
  }


  static double getWeight(NodeState p) {
          return p.weight;
  }


  static int getCount(NodeState p) {
          return p.count;
  }
  
}
