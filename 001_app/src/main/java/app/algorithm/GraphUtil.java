package app.algorithm;

import app.graph.NodeIterator;
import app.graph.IntMap;
import app.graph.Node;
import app.overlay.EditableValue;
import app.table.editor.DoubleItem;
import app.table.editor.Flags;
import app.table.editor.IntOptionItem;
import app.table.editor.OptionSection;
import app.table.editor.AppContext;

/**
 * This helper class contains frequently used methods that are required
 * multiple times by some algorithms.
 */
class GraphUtil {
  /**
   * Helper class. No instance is required.
   */
  private GraphUtil() {
  }

  /**
   * Convert seconds to milliseconds.
   */
  static long toMillis(int sec) {
    // The long factor keeps large inputs from overflowing int. Example: 3,000,000 seconds give
    // 3,000,000,000 ms.
    return 1000L * sec;
  }

  /**
   * Passes a new NullRevertVetoListener to every double and integer
   * option item of the given settings.
   *
   * @return the given settings
   */
  static AppContext clearEdgeBends(AppContext settings) {
    boolean testMode = AbstractAlgorithm.testMode;

    int sections = settings.getSectionCount();

    for (int s = 0; s < sections; s++) {
      if (testMode)
        return settings;

      OptionSection section = settings.getSection(s);

      int flags = section.getItemCount();

      // Only double and integer items are affected; all other item kinds are left as they are.
      for (int i = 0; i < flags; i++) {
        Flags flag = section.getItem(i);
        boolean special = isSpecialEdge(flag);

        if (special) {
          flag.addVetoableChangeListener(
              new NullRevertVetoListener());
        }
      }
    }

    return settings;
  }

  /**
   * Test whether the item is a double or integer option item.
   */
  private static boolean isSpecialEdge(Flags flag) {
    return flag instanceof DoubleItem ||
        flag instanceof IntOptionItem;
  }

  /**
   * Copy either the fill color or the label text of every node of the graph
   * into the given data map.
   */
  static void copyNodeStates(EditableValue graph, IntMap nodeMap, boolean fillColortoSet) {
    for (NodeIterator i = graph.nodes(); i.hasCurrent(); i.next()) {
      Node node = i.getFirst();
      // The flag picks the source of every value: either the fill color of the node's realizer or
      // its label text.
      if (fillColortoSet)
        nodeMap.set(node, graph.getRealizer(node).getFillColor());
      else
        nodeMap.set(node, graph.getLabelText(node));
    }
  }
}
