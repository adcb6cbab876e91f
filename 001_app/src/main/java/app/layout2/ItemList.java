package app.layout2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The port candidates of a node (the graph attribute {@link #ITEM_LIST} gives each node its set):
 * each candidate with the number of edge ends it takes.
 */
public class ItemList {
  public static final Object ITEM_LIST = "app.layout2.ItemList.ITEM_LIST";

  private final List entries = new ArrayList();

  public void add(final Router candidate, final int connections) {
    entries.add(new Wrapper() {
      public Router getNode() {
        return candidate;
      }

      public int getIndex() {
        return connections;
      }
    });
  }

  /**
   * Adds the candidate taking any number of edge ends (unlimited), or one.
   */
  public void add(final Router candidate, final boolean unlimited) {
    add(candidate, unlimited ? Integer.MAX_VALUE : 1);
  }

  /**
   * The number of candidates.
   */
  public int size() {
    return entries.size();
  }

  public Iterator iterator() {
    return entries.iterator();
  }
}
