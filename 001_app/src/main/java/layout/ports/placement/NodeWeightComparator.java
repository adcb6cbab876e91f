/*
 * Orders objects by ascending float weight. A NodeWeights object is weighed with
 * NodeWeights.weightOf, and any other object must be a Node, weighed by nodeWeight at its index.
 * Equal weights compare as 0, and so does any NaN weight, since both tests fail.
 */
package layout.ports.placement;

import app.graph.Node;
import java.util.Comparator;

class NodeWeightComparator implements Comparator {
  private final float[] nodeWeight;
  private final NodeWeights owner;

  NodeWeightComparator(NodeWeights owner, float[] nodeWeight) {
    this.owner = owner;
    this.nodeWeight = nodeWeight;
  }

  public int compare(Object o1, Object o2) {
    float wo1 = o1 instanceof NodeWeights ? NodeWeights.weightOf(((NodeWeights) o1)) :
      nodeWeight[((Node) o1).getIndex()];
    float wo2 = o2 instanceof NodeWeights ? NodeWeights.weightOf(((NodeWeights) o2)) :
      nodeWeight[((Node) o2).getIndex()];
    return wo1 < wo2 ? -1 : wo1 > wo2 ? +1 : 0;
  }
}
