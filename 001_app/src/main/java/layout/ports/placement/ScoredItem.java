/*
 * Tags a value with a start or end type and an owning Bound, and orders items by value alone. A
 * start and an end at the same value therefore compare equal, and the sort in use decides their
 * order.
 */
package layout.ports.placement;

class ScoredItem implements Comparable { // auxiliary tuple class
  static final byte TYPE_START = 0, TYPE_END = 1;
  private double value;
  private byte type;
  private Bound owner;

  ScoredItem(double value, byte type, Bound owner) {
    this.value = value;
    this.type = type;
    this.owner = owner;
  }

  boolean isStart() {
    return type == TYPE_START;
  }

  public int compareTo(Object other) {
    ScoredItem oi = (ScoredItem) other;
    return value < oi.value ? -1 : value > oi.value ? +1 : 0;
  }

  static double getValue(ScoredItem i) {
    return i.value;
  }

  static Bound getOwner(ScoredItem i) {
    return i.owner;
  }
}
