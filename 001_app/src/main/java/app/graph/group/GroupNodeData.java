package app.graph.group;

import app.geom.DoubleInsets;

/**
 * Group state as GroupNodePainter reads it. isGroup selects the expanded icon and enables the
 * subgraph preview, and getInsets bounds the preview area.
 */
public interface GroupNodeData {

  boolean isGroup();

  /**
   * Sets the expanded state of this group node instance.
   *
   * @param expanded the expanded state of the group node.
   */
  void setExpanded(boolean expanded);

  /**
   * Sets the insets of this group node instance.
   *
   * @param insets the new insets of the group node.
   */
  void setInsets(DoubleInsets insets);

  /**
   * Returns the insets of this group node instance.
   *
   * @return the insets of the group node.
   */
  DoubleInsets getInsets();

  /**
   * Sets the padding of this group node instance.
   *
   * @param padding the padding of the group node.
   */
  void setPadding(DoubleInsets padding);

  /**
   * Returns the padding of this group node instance.
   *
   * @return the padding of the group node.
   */
  DoubleInsets getPadding();

}
