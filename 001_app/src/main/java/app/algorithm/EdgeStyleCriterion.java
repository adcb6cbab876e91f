package app.algorithm;

import java.awt.Color;

import app.graph.Arc;
import app.overlay.ArrowType;
import app.overlay.ConnectorBase;
import app.overlay.EditableValue;
import app.overlay.Strokes;
import app.config.AbstractFilter;
import app.table.editor.AppContext;

/**
 * Evaluate if the style of an edge matches a given property.
 */
class EdgeStyleCriterion extends AbstractFilter {
  private final EditableValue graph;
  private final AppContext options;
  private final AbstractAlgorithm owner;

  /**
   * Create a new predicate.
   *
   * @param owner the owner of this criterion
   * @param parent the graph to query
   * @param properties the edge properties to evaluate
   */
  EdgeStyleCriterion(AbstractAlgorithm owner, EditableValue parent, AppContext properties) {
    this.owner = owner;
    graph = parent;
    options = properties;
  }

  /**
   * Return true if the edge style matches the defined value.
   */
  public boolean getBool(Object element) {
    // The element must be an Arc, or the cast fails.
    ConnectorBase c2 = graph.connectorOf((Arc) element);

    // USE_AS_CRITERIA selects which style property is compared; an unrecognized value matches no
    // edge.
    if (options.getOption("USE_AS_CRITERIA").equals("LINE_COLOR")) {
      Color c1 = (Color) options.getOption("LINE_COLOR");
      Color c3 = c2.getLineColor();
      // An unset reference value matches nothing, even an edge whose own value is null. The same
      // holds for the other two properties.
      return (null != c1) && c1.equals(c3);
    }
    else if (options.getOption("USE_AS_CRITERIA").equals("TARGET_ARROW")) {
      ArrowType t1 = (ArrowType) options.getOption("TARGET_ARROW");
      ArrowType t2 = c2.getTargetArrow();

      return (null != t1) && t1.equals(t2);
    }
    else if (options.getOption("USE_AS_CRITERIA").equals("LINE_TYPE")) {
      Strokes s1 = (Strokes) options.getOption("LINE_TYPE");
      Strokes s2 = c2.getStroke();

      return (null != s1) && s1.equals(s2);
    }
    else {
      return false;
    }
  }
}
