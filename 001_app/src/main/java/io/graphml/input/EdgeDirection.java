/*
 * Fixed set of two edge-direction constants, each pairing a name with an ordinal that orders them;
 * valueOf maps a name back to the shared instance.
 */
package io.graphml.input;

/**
 * Directed flag for edges.
 *
 */
public class EdgeDirection {

  public static final EdgeDirection DIRECTED = new EdgeDirection("DIRECTED", 0);
  public static final EdgeDirection UNDIRECTED = new EdgeDirection("UNDIRECTED", 1);
  private final String name;
  private final int ordinal;

  private EdgeDirection(String name, int ordinal) {
    this.name = name;
    this.ordinal = ordinal;
  }

  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  /**
   * Subtracts ordinals, so DIRECTED compared to UNDIRECTED gives 0 - 1 = -1; an argument that is
   * not an EdgeDirection fails the cast with ClassCastException.
   */
  public int compareTo(Object o) {
    return ordinal - ((EdgeDirection)o).ordinal;
  }

  public static EdgeDirection valueOf(String value) {
    if (value == null) {
      throw new NullPointerException("String value must not be null");
    }
    // Matching is exact and case-sensitive, so "directed" falls through to the
    // IllegalArgumentException.
    if ("DIRECTED".equals(value)) {
      return DIRECTED;
    }
    if ("UNDIRECTED".equals(value)) {
      return UNDIRECTED;
    }
    throw new IllegalArgumentException("Unknown String value " + value + " for enumeration");
  }

}
