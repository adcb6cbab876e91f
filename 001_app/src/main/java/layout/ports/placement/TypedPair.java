package layout.ports.placement;

class TypedPair { // auxiliary tuple class
  private Object value;
  private EdgeObstacle type;

  /**
   * Both fields are set only here, because the class has no setters.
   */
  TypedPair(Object value, EdgeObstacle type) {
    this.value = value;
    this.type = type;
  }

  public Object getValue() {
    return value;
  }

  public EdgeObstacle getType() {
    return type;
  }
}
