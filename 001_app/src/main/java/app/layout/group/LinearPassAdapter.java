/*
 * When its pass finishes, creates an edge in subGraph from the owner's sourceNode to its
 * targetNode and stores it as the owner's pivot edge.
 */
package app.layout.group;

import app.layout2.LayoutGraph;

class LinearPassAdapter extends LinearLayouter {

  private final GroupLayoutStage owner;

  /**
   * creates a new LinearPassAdapter object.
   */
  LinearPassAdapter(GroupLayoutStage owner) {
    this.owner = owner;
  }

  protected void onFinish(TreeLayoutStage stage, LayoutGraph subGraph, LayoutGraph circleGraph) {
    GroupLayoutStage.setPivotEdge(owner, subGraph.createEdge(owner.sourceNode, owner.targetNode));
  }
}
