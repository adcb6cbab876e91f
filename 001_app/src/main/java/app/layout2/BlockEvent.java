/*
 * Marks a sweep position where a block starts or ends; it reports its constructor position as its
 * spacing and does nothing during node layout.
 */
package app.layout2;

import app.graph.EdgeList;

/**
 * Sweep event at a block boundary.
 */
  class BlockEvent extends AbstractPlacer {
    boolean beginFlag;
    double extent;

    protected BlockEvent(double pos, boolean isStarting) {
      super(pos);
      this.beginFlag = isStarting;
      this.extent = pos;
    }

    /**
     * Returns extent, which only the constructor sets, instead of the inherited spacing.
     */
    public double getSpacing() {
      return extent;
    }

    /**
     * Empty, so a block event changes neither the anchor nor the starting list.
     */
    public void layoutNodes(EdgeList insertedNodes,
                            EdgeList starting,
                            LayoutWorkspace anchor,
                            EdgeEvent[][] eventArb,
                            LayoutWorkspace[] graphs) {
    }

    public String toString() {
      return "BlockEvent{"
          + "x = " + spacing
          + ", begin=" + beginFlag
          + ", extent=" + extent
          + '}';
    }

  }
