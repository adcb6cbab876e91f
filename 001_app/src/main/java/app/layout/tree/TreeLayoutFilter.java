/*
 * Clears the path of every arc flagged true in selectedNodes, which is queried with arcs, and does
 * nothing when selectedNodes is null. canLayout accepts any graph.
 */
package app.layout.tree;

import app.graph.ArcIterator;
import app.graph.Attributes;
import app.layout2.CoreLayouter;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;

class TreeLayoutFilter implements CoreLayouter {
  Attributes selectedNodes;

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  @Override
  public void doLayout(LayoutGraph graph) {
    if (selectedNodes != null) {
      for (ArcIterator a = graph.edges();
           a.ok();a.next()) {
        if (selectedNodes.getBool(a.getNode())) {
          LayoutUtil.resetPath(graph, a.getNode());
        }
      }
    }
  }
}
