package io.graphml.input;

/**
 * The kind of a data handler: which GraphML data it reads (the default data of an element, its
 * type data, or edge data).
 */
public final class HandlerKey implements Comparable {
  public static final HandlerKey DEFAULT = new HandlerKey("DEFAULT", 0);
  public static final HandlerKey TYPE = new HandlerKey("TYPE", 1);
  public static final HandlerKey EDGE = new HandlerKey("EDGE", 2);

  private final String name;
  private final int order;

  private HandlerKey(String name, int order) {
    this.name = name;
    this.order = order;
  }

  /**
   * Kinds order as declared: default data before type data before edge data.
   */
  public int compareTo(Object other) {
    return Integer.compare(order, ((HandlerKey) other).order);
  }

  public String toString() {
    return name;
  }
}
