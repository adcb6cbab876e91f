/*
 * Computes a displacement for one node from every other unsettled node of the layout graph, scaled
 * by the context's coefficient and the gap between the nodes' radii. Unlike ChargeModel it does
 * not test anchoring or reachability, but skips any pair where one node is an ancestor of the
 * other through the placement parent chain.
 */
package app.layout.force;

import app.graph.Node;
import app.graph.NodeIterator;

final class PairwiseNodeForce implements Force {
    /**
     * Default 2 selects the squared case in applyForce; any value other than 1 or 2 uses
     * MathUtil.power.
     */
    private int exponent = 2;

    public int getExponent() {
       return exponent;
    }

    public void setExponent(int x) {
       exponent = x;
    }

    @Override
    public ReadablePosition applyForce(LayoutNodeView p, LayoutContext h, Displacement z2) {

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
             // skip pairs where one node is nested inside the other
             boolean nested = false;
             // The ancestor chain is walked only for a compound node, since only a compound can
             // contain the other one.
             if (p.isCompound()) {
                for (LayoutNodeView ancestor = placement.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
                   if (ancestor == p) {
                      nested = true;
                      break;
                   }
                }
             }
             if (!nested && placement.isCompound()) {
                for (LayoutNodeView ancestor = p.getParent(); ancestor != null; ancestor = ancestor.getParent()) {
                   if (ancestor == placement) {
                      nested = true;
                      break;
                   }
                }
             }
             if (nested) {
                continue;
             }
             p1 = placement.getPosition();

             // Difference points away from the other node, so a positive correction separates the
             // pair.
             double xDif = p2.getX() - p1.getX();

             double yDif = p2.getY() - p1.getY();
             double zDif = p2.getZ() - p1.getZ();
             double dist = Math.sqrt(xDif * xDif + yDif * yDif + zDif * zDif);
             if (dist == 0) {
                continue; // divide by zero
             }
             // Clamped to .001 so touching or overlapping nodes still produce a finite, positive
             // gap.
             double gap = Math.max(dist - (radius + placement.getRadius()), .001);

             double correction = 0;
             coeff = h.getCoefficient();

             // Cases 1 and 2 give the same value as the default formula with those exponents.
             // Example for 2: coefficient 4, gap 2, dist 8 give 16 / (4 * 8) = 0.5.
             switch (exponent) {
                case 1:
                  correction = (coeff / (gap * dist));
                  break;

                case 2:
                  correction = (coeff * coeff / (gap * gap * dist));
                  break;

                default:
                	correction = MathUtil.power(coeff / gap, exponent) / dist;
             }

             z2.setVector(xDif * correction, yDif * correction, zDif
                 * correction);

          }
       
       return z2;
    }
}
