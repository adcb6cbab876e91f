package graphml.io;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The scope a GraphML key is declared for (its "for" attribute).
 */
public final class EventScope {
  private static final List SCOPES = new ArrayList();

  /** Every scope ("all"). */
  public static final EventScope ANY = new EventScope("all");

  /** A graph's own data ("graph"). */
  public static final EventScope GRAPH = new EventScope("graph");

  /** A node's data ("node"). */
  public static final EventScope NODE = new EventScope("node");

  /** An edge's data ("edge"). */
  public static final EventScope EDGE = new EventScope("edge");

  private final String name;

  private EventScope(String name) {
    this.name = name;
    SCOPES.add(this);
  }

  /**
   * Every scope, in the order they are declared.
   */
  public static List all() {
    return Collections.unmodifiableList(SCOPES);
  }

  public String toString() {
    return name;
  }
}
