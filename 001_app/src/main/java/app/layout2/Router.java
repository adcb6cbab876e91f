package app.layout2;

/**
 * A port candidate: where an edge may end at its node. It names a side (1 top, 2 bottom, 4 right,
 * 8 left, 0 any; several sides as the sum of their bits) and, when fixed, the end's offset from the node's centre; using it costs its cost.
 * The graph attribute {@link #ROUTE_KEY} gives each edge the candidates of its source end (a
 * collection), {@link #ROUTE_GROUP_KEY} those of its target end.
 */
public class Router {
  public static final Object ROUTE_KEY = "app.layout2.Router.ROUTE_KEY";
  public static final Object ROUTE_GROUP_KEY = "app.layout2.Router.ROUTE_GROUP_KEY";

  private final boolean fixed;
  private final double x;
  private final double y;
  private final int side;
  private final double cost;

  private Router(boolean fixed, double x, double y, int side, double cost) {
    this.fixed = fixed;
    this.x = x;
    this.y = y;
    this.side = side;
    this.cost = cost;
  }

  /** A fixed candidate at the offset (x, y) on the side. */
  public static Router of(double x, double y, int side) {
    return of(x, y, side, 0);
  }

  public static Router of(double x, double y, int side, double cost) {
    return new Router(true, x, y, side, cost);
  }

  /** A free candidate anywhere on the constraint's side. */
  public static Router of(PortConstraint constraint) {
    return free(constraint.getSide(), 0);
  }

  public static Router free(int side, double cost) {
    return new Router(false, 0, 0, side, cost);
  }

  public boolean hasPosition() {
    return fixed;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public int getSide() {
    return side;
  }

  public boolean hasSide(int side) {
    return (this.side & side) != 0;
  }

  public double getCost() {
    return cost;
  }

  /** Its weight where candidate sets are compared by their average (WeightedComparator): its cost, for each class and index. */
  public double weight(byte cls, int index) {
    return cost;
  }

  /** The constraint of its side, a strong one when fixed; none for a candidate on several sides. */
  public PortConstraint getConstraint() {
    return (side & (side - 1)) == 0 ? PortConstraint.create((byte) side, fixed) : null;
  }

  public String toString() {
    return (fixed ? "(" + x + ", " + y + ") " : "") + "side " + side + " cost " + cost;
  }
}
