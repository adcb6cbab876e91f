/*
 * A closed interval from the base Bound's position to limit. contains is true at both ends and
 * false for every position when limit is below the base position.
 */
package layout.ports.placement;

class Range {
  private final Bound base;
  private final double limit;

  Range(Bound base, double limit) {
    this.base = base;
    this.limit = limit;
  }

  public Bound getBase() {
    return base;
  }

  public double getLimit() {
    return limit;
  }

  public boolean contains(double pos) {
    return base.position <= pos && limit >= pos;
  }
}
