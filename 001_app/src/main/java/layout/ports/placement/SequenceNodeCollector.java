/*
 * Gathers the edges of one node in the order they are added and picks a best edge among them. An
 * edge whose opposite-end port constraint is active wins and ends the choosing. Until then, each
 * edge is counted by whether its other node has the same, a higher or a lower rank than this node.
 * An edge becomes best when its group's count is higher than both other counts.
 */
package layout.ports.placement;

import app.graph.Arc;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.ArcIterator;
import app.layout2.PortConstraint;

class SequenceNodeCollector {
  private final Node node;
  private final int baseLayer;
  private final NodeEdgeInfoProvider context;
  private final NodeList sequence;
  private Arc bestEdge;
  private boolean hasBest;
  private int forwardCount;
  private int backwardCount;
  private int sameCount;

  public SequenceNodeCollector(Node node, NodeEdgeInfoProvider layoutContext) {
    this.node = node;
    // The node's rank is read once here, and every later edge is compared with this stored value.
    this.baseLayer = layoutContext.getNodeInfo(node).getRank();
    this.context = layoutContext;
    this.sequence = new NodeList();
  }

  public void addEdge(Arc edge) {
	  final boolean _b = Config2.checks;
    if (!hasBest) {
      if (prefersEdge(edge)) {
        bestEdge = edge;
        hasBest = true;
        if (!_b) {
          sequence.add(edge);
          return;
        }
      }
      Node opposite = edge.opposite(node);
      int oppositeLayer = context.getNodeInfo(opposite).getRank();
      int layerDifference = oppositeLayer - baseLayer;
      if (layerDifference == 0) {
        // A count must be strictly higher than the other two, so a tie keeps the earlier best
        // edge; after one same-rank and one forward edge, a second same-rank edge wins because 2
        // beats 1 and 0.
        if (++sameCount > forwardCount && sameCount > backwardCount) {
          bestEdge = edge;
          if (!_b) {
            sequence.add(edge);
            return;
          }
        } else {
          sequence.add(edge);
          return;
        }
      }
      if (layerDifference > 0) {
        if (++forwardCount > sameCount && forwardCount > backwardCount) {
          bestEdge = edge;
          if (!_b) {
            sequence.add(edge);
            return;
          }
        } else {
          sequence.add(edge);
          return;
        }
      }
      ++backwardCount;
      if (backwardCount > sameCount && backwardCount > forwardCount)
        bestEdge = edge;
    }
    sequence.add(edge);
  }

  private boolean prefersEdge(Arc edge) {
    boolean isTarget = (edge.getTarget() == node);
    EdgeDirection edgeInfo = context.getEdgeInfo(edge);
    PortConstraint pc =
      (isTarget ? edgeInfo.getSourcePortConstraint() : edgeInfo
        .getTargetPortConstraint());
    // Only an active constraint counts; a null or inactive one leaves the edge to the rank
    // counting.
    return pc != null && pc.isActive();
  }

  public ArcIterator getEdges() {
    return sequence.cursor();
  }

  public int getEdgeCount() {
    return sequence.size();
  }

  public Arc getBestEdge() {
    return bestEdge;
  }
}
