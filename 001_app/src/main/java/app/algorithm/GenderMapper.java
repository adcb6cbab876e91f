package app.algorithm;

import java.awt.Color;

import app.config.AbstractFilter;
import app.graph.Node;
import app.overlay.EditableValue;
import app.table.editor.AppContext;

/**
 * Helper mapping class that maps node fill colors to gender keys.
 */
class GenderMapper extends AbstractFilter {
  private final EditableValue graph;
  private final AppContext options;
  private final AbstractAlgorithm owner;

  /**
   * Default constructor.
   */
  GenderMapper(AbstractAlgorithm owner, EditableValue g, AppContext settings) {
    this.owner = owner;
    graph = g;
    options = settings;
  }

  /**
   * Returns the key whose configured color matches the fill color of
   * the node, or null.
   */
  public Object get(Object key) {
    Node n = (Node) key;
    Color c = graph.getNodeElement(n).getFillColor();

    // Colors are tested in the order male, female, family, so if two options share a color the
    // earlier key wins. A node without a fill color maps to null.
    if (c != null && c.equals(options.getOption("MALE_COLOR"))) {
      return "MALE";
    }
    else if (c != null && c.equals(options.getOption("FEMALE_COLOR"))) {
      return "FEMALE";
    }
    else if (c != null && c.equals(options.getOption("FAMILY_COLOR"))) {
      return "FAMILY";
    }
    else
      return null;
  }
}
