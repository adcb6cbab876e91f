/*
 * Computes a displacement for one node from every other node of the layout graph, using the
 * context's coefficient and the gap between the two nodes' radii. ForceSettingsPanel supplies the
 * anchoring and reachability tests, and the vector for each counted pair is passed to the caller's
 * Displacement, which is returned.
 */
package app.layout.force;

import app.graph.Node;
import app.graph.NodeIterator;

/**
 * Uses the same pairwise formula as PairwiseNodeForce, with default exponent 3. It skips
 * constrained nodes on either side and pairs that reach each other both ways.
 */
final class ChargeModel implements Force {
    /**
     * Selects the formula in applyForce; 1 and 2 use written-out cases, any other value uses
     * MathUtil.power.
     */
    private int exponent = 3;

    public int getExponent() {
       return exponent;
    }

    public void setExponent(int x) {
       exponent = x;
    }

    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement z2) {

       // An anchored node gets no contribution at all; the displacement is returned as passed in.
       if (ForceSettingsPanel.isAnchoredNode(p)) {
          return z2;
       }
       Node self = p.getNode();
       ReadablePosition p2 = p.getPosition();
       ReadablePosition p1;
       LayoutGraphContext gContext = h.getGraphContext();
       Node other;
       LayoutNodeView placement;
       double radius = p.getRadius();
       double coeff;

       for (NodeIterator nodes = gContext.getLayoutGraph().nodeIterator(); nodes
           .hasMore(); nodes.advance()) {

          other = nodes.getFirst();

          if (other == self) {
             continue;
          }
          placement = gContext.getPlacement(other);
          if (placement.isSettled()) {
             continue;
          }

          if (ForceSettingsPanel.isAnchoredNode(placement)) {
             continue;
          }

          // A pair is skipped only when each node reaches the other; reachability in one direction
          // alone still counts.
          if (ForceSettingsPanel.reachesNodeFrom(p, placement)
              && ForceSettingsPanel.reachesNodeFrom(placement, p)) {
             continue;
          }

          p1 = placement.getPosition();

          // The difference points from the other node toward this one, so a positive correction
          // pushes the nodes apart.
          double xDif = p2.getX() - p1.getX();

          double yDif = p2.getY() - p1.getY();

          double zDif = p2.getZ() - p1.getZ();

          double dist = Math.sqrt(xDif * xDif + yDif * yDif + zDif * zDif);

          if (dist == 0) {
             continue; // divide by zero
          }

          // Gap between the node surfaces, kept at least .001 so overlapping nodes do not divide
          // by zero or flip sign.
          double gap = Math.max(dist - (radius + placement.getRadius()), .001);

          double correction = 0;
          coeff = h.getCoefficient();

          switch (exponent) {
             case 1:
                correction = (coeff / (gap * dist));
                break;

             case 2:
                correction = (coeff * coeff / (gap * gap * dist));
                break;

             default:
                // Example with the default exponent 3: coefficient 10, gap 5, dist 10 give
                // (10/5)^3 / 10 = 0.8, so the vector is 0.8 times the difference.
                correction = MathUtil.power(coeff / gap, exponent) / dist;
                
          }

          z2.setVector(xDif * correction, yDif * correction, zDif * correction);

       }

       return z2;
    }
}
