package app.algorithm;

import app.layout.tree.SpacingStrategy;

/**
 * TreeLayout algorithm. Construct a tree layout with a fixed distance
 * between nodes.
 */
class FixedSpacingLayout extends AbstractTreeLayout {
  /**
   * Overide default layout strategy for nodes and set distance
   * between child nodes to fixed 20.
   */
  @Override
  protected void initLayoutData() {
    super.initLayoutData();

    // Distance between subtrees.
    SpacingStrategy strategy = new SpacingStrategy();
    // Sets a fixed distance of 20.0 between subtrees and replaces the layouter's strategy after
    // the base setup.
    strategy.setSpacing(20.0);
    layouter.setStrategy(strategy);
  }
}
