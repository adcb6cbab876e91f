package app.layout.tree;

/**
 * Key wrapping an object; equality and hash code depend on the wrapped object
 * only.
 */
class RouteKey {

  private final Object key;
  /**
   * The owner takes no part in equals or hashCode; keys of different layouters wrapping equal
   * objects are equal.
   */
  private final BaseTreeLayouter owner;

  /**
   * @param owner the owning layouter
   * @param key the wrapped key
   */
  public RouteKey(BaseTreeLayouter owner, Object key) {
    this.owner = owner;
    this.key = key;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    // The exact-class check keeps subclass instances from ever equalling a RouteKey.
    if (o == null || getClass() != o.getClass())
      return false;

    RouteKey routeKey = (RouteKey) o;

    if (key != null ? !key.equals(routeKey.key) : routeKey.key != null)
      return false;

    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // A null key hashes to 0, matching equals, which treats two null keys as equal.
    return key != null ? key.hashCode() : 0;
  }

}
