package graphml.io;

/**
 * The scope a GraphML key is declared for (its "for" attribute).
 */
public final class EventScope {
  /** Every scope ("all"). */
  public static final EventScope ANY = new EventScope("all");

  private final String name;

  private EventScope(String name) {
    this.name = name;
  }

  public String toString() {
    return name;
  }
}
