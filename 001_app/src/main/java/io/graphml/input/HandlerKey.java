package io.graphml.input;

/**
 * The kind of a data handler: which GraphML data it reads (the default data of an element, its
 * type data, or edge data).
 */
public final class HandlerKey {
  public static final HandlerKey DEFAULT = new HandlerKey("DEFAULT");
  public static final HandlerKey TYPE = new HandlerKey("TYPE");
  public static final HandlerKey EDGE = new HandlerKey("EDGE");

  private final String name;

  private HandlerKey(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
