package app.layout.tree;

import java.util.Comparator;

/**
 * Super interface for those {@link LayoutStrategy}, which provide an ordering
 * by the return value of the {@link #comparator()} method.
 */
public interface OrderedSource extends LayoutStrategy {

  /**
   * The raw Comparator carries no element type; each implementation decides what it compares.
   */
  public Comparator comparator();

}
