/*
 * Orders arcs for port placement through a chain of injected comparators. Arcs whose source has a
 * negative rank are placed relative to the target of the arc before them (prevSource, else
 * prevTarget). Arcs with ranked sources compare by source distance, then by orderCmp, then by the
 * replaceable fallbackCmp, and finally by ArraySorter.compare on arc indices. The ranks array is
 * indexed by node index and must cover every source compared.
 */
package layout.ports.placement;

import app.config.ArraySorter;
import app.config.Tagged;
import app.graph.Arc;
import app.graph.Node;
import java.util.Comparator;

final class EdgeOrderComparator implements Comparator, Tagged {
  private final Comparator primaryCmp, distanceCmp, tieCmpA, tieCmpB, orderCmp;
  private final int[] ranks;
  private Comparator fallbackCmp;

  EdgeOrderComparator(int[] ranks, Comparator primaryCmp, Comparator distanceCmp, Comparator tieCmpA, Comparator tieCmpB,
      Comparator orderCmp, Comparator fallbackCmp) {
    this.ranks = ranks;
    this.primaryCmp = primaryCmp;
    this.distanceCmp = distanceCmp;
    this.tieCmpA = tieCmpA;
    this.tieCmpB = tieCmpB;
    this.fallbackCmp = fallbackCmp;
    this.orderCmp = orderCmp;
  }

  Comparator getFallbackCmp() {
    return fallbackCmp;
  }

  void setFallbackCmp(Comparator fallbackCmp) {
    this.fallbackCmp = fallbackCmp;
  }

  @Override
  @SuppressWarnings("unchecked")
  public int compare(Object o1, Object o2) {
    Arc e1 = (Arc) o1;
    Arc e2 = (Arc) o2;
    Node t1 = e1.getTarget();
    Node t2 = e2.getTarget();
    Node s1 = e1.getSource();
    Node s2 = e2.getSource();
    // A negative rank marks an unranked source. Such an arc needs a non-null prevSource or
    // prevTarget, since pred1 is dereferenced.
    if (ranks[s1.getIndex()] < 0) {
      // edges from unranked sources are compared via the target of their preceding edge
      Arc pred1 = e1.getPrevSource() == null ? e1.getPrevTarget() : e1.getPrevSource();
      Node p1 = pred1.getTarget();
      if (ranks[s2.getIndex()] < 0) {
        Arc pred2 = e2.getPrevSource() == null ? e2.getPrevTarget() : e2.getPrevSource();
        Node p2 = pred2.getTarget();
        // dm1 and dm2 tell on which side of its predecessor's target each arc's target lies. An
        // arc whose target lies before (dm < 0) sorts after one whose target lies after (dm > 0).
        int dm1 = distanceCmp.compare(t1, p1);
        int dm2 = distanceCmp.compare(t2, p2);
        if (dm1 < 0) {
          if (dm2 > 0) {
            return 1;
          }
        } else if (dm2 < 0) {
          return -1;
        }
        // When both arcs are on the same side, they are ordered by predecessor targets in reverse
        // (p2 against p1), then by the two tie comparators on the predecessor arcs, also reversed.
        int dp = distanceCmp.compare(p2, p1);
        if (dp == 0) {
          int ta = tieCmpA.compare(pred2, pred1);
          if (ta == 0) {
            int tb = tieCmpB.compare(pred2, pred1);
            // As a last tie-break, the source index comparison is multiplied by dm1, so its sign
            // flips when e1's target lies before its predecessor's target.
            return tb == 0 ? ArraySorter.compare(s1.getIndex(), s2.getIndex()) * dm1 : tb;
          }
          return ta;
        }
        return dp;
      }
      // Only e1 is unranked, so the result depends on where e1's target lies relative to its
      // predecessor's target, not on e2.
      return distanceCmp.compare(p1, t1);
    }
    if (ranks[s2.getIndex()] < 0) {
      Node p2 = e2.getPrevSource() == null ? e2.getPrevTarget().getTarget() : e2.getPrevSource().getTarget();
      return distanceCmp.compare(t2, p2);
    }
    // Both sources are ranked, so the arcs are compared by source distance, then by orderCmp,
    // fallbackCmp and arc index, each used only when the previous one returns 0.
    int sc = distanceCmp.compare(s1, s2);
    return sc == 0 ? (((sc = orderCmp.compare(e1, e2)) == 0) ?
      (((sc = fallbackCmp.compare(e1, e2)) == 0) ? ArraySorter.compare(e1.getIndex(), e2.getIndex()) : sc) : sc) : sc;
  }
}
