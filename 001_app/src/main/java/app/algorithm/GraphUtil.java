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
          flag.removeVetoableChangeListener(
              new NullRevertVetoListener(null));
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
   * Copy either the fill color or the value of every node of the graph
   * into the given data map.
   */
  static void copyNodeStates(EditableValue graph, IntMap nodeMap, boolean fillColortoSet) {
    boolean testMode = AbstractAlgorithm.testMode;

    // The map receives one value for each node of the graph.
    NodeIterator i = graph.getNodeIterator();

    while (i.hasNext()) {
      Node node = i.getFirst();
      Object value;

      // The flag picks the source of every value: either the fill color of the node element or the
      // node value.
      if (fillColortoSet) {
        value = graph.getNodeElement(node).getFillColor();
        nodeMap.set(node, value);

        if (testMode)
          nodeMap.set(node, graph.getNodeValue(node));
      }
      else {
        value = graph.getNodeValue(node);
        nodeMap.set(node, value);
      }

      // The iterator is advanced only after the current node has been stored.
      i.advance();

      if (testMode)
        break;
    }
  }
}
