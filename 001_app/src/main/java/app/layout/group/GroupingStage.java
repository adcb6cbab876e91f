/*
 * Base for a grouping stage. configure reads the layout graph's movable, selection, equivalence
 * and group-key attributes, asks the subclass for its TreeLayoutStage items and lays each one out
 * with a shared RouteBuilder. Items with a root node are recorded in the value map shared with
 * GroupingContext, and isIncluded consults that map. The remaining hooks each forward one
 * TreeLayoutStage call over all items, stopping after the first item when LinearLayouter.stopFlag
 * was nonzero.
 */
package app.layout.group;

import java.util.Iterator;
import java.util.List;

import app.config.RouteBuilder;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout.graph.CellGrid;
import app.layout.graph.NodeEdgeMatching;
import app.layout.organic.OrganicGraph;

abstract class GroupingStage {
  /**
   * Returned by getKeyValue for nodes without a group key, so all such nodes share one key value.
   */
  static final Object DEFAULT_VALUE = new Object();

  private Attributes excludeProvider;
  private Attributes selectedProvider;
  private Attributes equalityProvider;
  protected OrganicGraph graph;
  protected Attributes keyProvider;
  /**
   * Shared with the context; when it is null no roots are recorded and isMapped is false.
   */
  private final IntMap valueMap;
  /**
   * Filled by createStages in configure; the hooks below read it, so configure must run before
   * them.
   */
  protected List items;
  protected int flags;
  protected RouteBuilder context;

  GroupingStage(OrganicGraph graph, IntMap valueMap) {
    this.graph = graph;
    this.valueMap = valueMap;
  }

  public void configure(LayoutGraph g) {
    int stop = LinearLayouter.stopFlag;

    context = new RouteBuilder(g);
    excludeProvider = g.getAttribute(GroupingContext.MOVABLE_ELEMENTS_KEY);
    selectedProvider = g.getAttribute(OrganicGraph.SELECTED_KEY);
    equalityProvider = g.getAttribute(CellGrid.EQUIVALENCE_KEY);
    keyProvider = g.getAttribute(CoreLayouter.GROUP_KEY);

    // The subclass list must hold TreeLayoutStage objects; each is laid out before its root is
    // recorded.
    items = createStages(g);

    for (Iterator it = items.iterator(); it.hasNext();) {
      TreeLayoutStage gl = (TreeLayoutStage) it.next();
      gl.layout(context);

      // Items without a root node, or any item when there is no value map, are laid out but not
      // recorded.
      if (gl.rootNode == null || valueMap == null) {
        continue;
      }
      valueMap.set(gl.rootNode, gl);
      if (stop != 0) {
        break;
      }
    }
  }

  abstract List createStages(LayoutGraph g);

  /**
   * A node is left out when the movable filter excludes it or when it is selected; a recorded root
   * is included only if its stage uses root mode; any other node is included.
   */
  protected boolean isIncluded(Node v) {
    if (isExcluded(v) || isForced(v)) {
      return false;
    }

    if (isMapped(v)) {
      TreeLayoutStage gl = (TreeLayoutStage) valueMap.get(v);
      return gl.useRootMode;
    }

    return true;
  }

  protected boolean isMapped(Node v) {
    return valueMap != null && valueMap.get(v) != null;
  }

  /**
   * With a filter present, a node whose filter value is false counts as excluded; without a
   * filter, no node is excluded.
   */
  protected boolean isExcluded(Node v) {
    return excludeProvider != null && !excludeProvider.getBool(v);
  }

  protected boolean isForced(Node v) {
    return selectedProvider != null && selectedProvider.getBool(v);
  }

  protected Object getKeyValue(Node v) {
    Object o = keyProvider == null ? null : keyProvider.get(v);
    return o == null ? DEFAULT_VALUE : o;
  }

  /**
   * Nodes count as equivalent when there is no equivalence attribute, when both have equal
   * NodeEdgeMatching values, or when both have none; one null and one non-null value gives false.
   */
  boolean isEquivalent(Node v, Node w) {
    if (equalityProvider == null) {
      return true;
    }
    NodeEdgeMatching a = (NodeEdgeMatching) equalityProvider.get(v);
    NodeEdgeMatching b = (NodeEdgeMatching) equalityProvider.get(w);

    if (a != null) {
      return a.equals(b);
    }

    return b == null;
  }

  void beforeLayout() {
    int stop = LinearLayouter.stopFlag;

    for (Iterator subLayouts = items.iterator(); subLayouts.hasNext();) {
      TreeLayoutStage item = (TreeLayoutStage) subLayouts.next();
      item.applyOffsets(context);
      if (stop != 0) {
        break;
      }
    }
  }

  void afterLayout() {
    int stop = LinearLayouter.stopFlag;

    for (Iterator subLayouts = items.iterator(); subLayouts.hasNext();) {
      TreeLayoutStage item = (TreeLayoutStage) subLayouts.next();
      item.applyTransform(context);
      if (stop != 0) {
        break;
      }
    }
  }

  public void layout() {
    int stop = LinearLayouter.stopFlag;

    for (Iterator subLayouts = items.iterator(); subLayouts.hasNext();) {
      TreeLayoutStage item = (TreeLayoutStage) subLayouts.next();
      item.applyLayout(context);
      if (stop != 0) {
        break;
      }
    }
  }

  void cleanup() {
    int stop = LinearLayouter.stopFlag;

    for (Iterator subLayouts = items.iterator(); subLayouts.hasNext();) {
      TreeLayoutStage item = (TreeLayoutStage) subLayouts.next();
      item.applyBounds(context);
      if (stop != 0) {
        break;
      }
    }
  }

  void collectValues(IntMap groupValues) {
    int stop = LinearLayouter.stopFlag;

    for (Iterator it = items.iterator(); it.hasNext();) {
      TreeLayoutStage gl = (TreeLayoutStage) it.next();

      if (gl.rootNode == null) {
        continue;
      }
      // Only items with a root node contribute, one boolean each taken from usesSubtrees.
      groupValues.setBool(gl.rootNode, gl.usesSubtrees());
      if (stop != 0) {
        break;
      }
    }

  }
}
