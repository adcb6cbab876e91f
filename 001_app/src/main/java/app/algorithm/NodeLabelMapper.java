package app.algorithm;

import app.config.AbstractFilter;
import app.layout.tree.LabelProvider;
import app.layout.tree.LayoutFlags;
import app.layout.tree.LayoutStrategy;

/**
 * Maps nodes to a value of their layout strategy.
 * If the strategy is a LayoutFlags object, its comparator is returned,
 * if it is a LabelProvider, its label is returned, otherwise null.
 */
class NodeLabelMapper extends AbstractFilter {
  private final AbstractTreeLayout owner;

  /**
   * Constructor.
   */
  NodeLabelMapper(AbstractTreeLayout owner) {
    this.owner = owner;
  }

  /**
   * Get the layout strategy of <code>key</code> and return the
   * matching value.
   */
  public Object get(Object key) {
    // This reads the owner's current node data, so it only works while a layout has that map set
    // up.
    LayoutStrategy data = (LayoutStrategy) owner.nodeData.get(key);

    // LayoutFlags is tested first, so a strategy that is both gives its comparator.
    if (data instanceof LayoutFlags) {
      return ((LayoutFlags) data).getComparator();
    }
    else if (data instanceof LabelProvider) {
      return ((LabelProvider) data).getLabel();
    }
    else
      return null;
  }
}
