/*
 * Reads and builds per-edge collections of Router slots stored in graph attributes, and keeps the
 * two ends of a self-loop from claiming the same side. The source end uses Router.ROUTE_KEY and
 * the target end Router.ROUTE_GROUP_KEY. addLabel turns an edge end's PortConstraint into a slot
 * and appends it. resolveLabelPair rewrites both collections of a loop to hold one slot each.
 * Sides move between a four-bit mask and a four-entry boolean array.
 */
package app.layout.chart;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Graph;
import app.layout2.LayoutGraph;
import app.layout2.PortConstraint;
import app.layout2.Router;
import java.util.ArrayList;
import java.util.Collection;

final class LabelUtil {
    private LabelUtil() {
    }

    /**
     * Returns null when the graph has no attributes under the key or none for the edge; otherwise
     * the result is whatever the attributes return, with no copy made here.
     */
    public static Collection lookupCollection(Graph e, Arc edge, boolean isSource) {
        Attributes dp = e.getAttributes(isSource ? Router.ROUTE_KEY : Router.ROUTE_GROUP_KEY);
        return (Collection) (dp != null ? dp.get(edge) : null);
    }

    public static Collection copyCollection(Graph e, Arc edge, boolean isSource) {
        Collection c;
        Attributes dp = e.getAttributes(isSource ? Router.ROUTE_KEY : Router.ROUTE_GROUP_KEY);
        // Copies only when both the attribute map and the edge's entry exist, otherwise returns
        // null; the new ArrayList can be edited without changing the stored collection.
        if (!(dp == null || (c = (Collection) dp.get(edge)) == null)) {
            return new ArrayList(c);
        }
        return null;
    }

    /**
     * Does nothing for edges that are not loops. For a loop, a null or empty collection stands for
     * Router.free(255, 0), and only the first slot of each collection is used. After any side
     * change, each collection is cleared and left holding just its chosen slot.
     */
    public static void resolveLabelPair(LayoutGraph m, Arc e, Collection cs, Collection ct) {
        int i4 = RoutingFlags.FLAG;
        if (e.isLoop()) {
            if (cs == null) {
                cs = new ArrayList(1);
            }
            Router srcSlot;
            if (cs.isEmpty()) {
                srcSlot = Router.free(255, 0);
                if (i4 != 0) {
                    srcSlot = (Router) cs.iterator().next();
                }
            } else {
                srcSlot = (Router) cs.iterator().next();
            }
            if (ct == null) {
                ct = new ArrayList(1);
            }
            Router tgtSlot;
            if (ct.isEmpty()) {
                tgtSlot = Router.free(255, 0);
                if (i4 != 0) {
                    tgtSlot = (Router) ct.iterator().next();
                }
            } else {
                tgtSlot = (Router) ct.iterator().next();
            }
            // Only slots that have a side bit among 1, 2, 4 and 8 in common are adjusted;
            // otherwise both first slots are kept as they are.
            if (sharesSide(srcSlot, tgtSlot)) {
                boolean[] sides1 = decodeSides(srcSlot.getSide());
                boolean[] sides2 = decodeSides(tgtSlot.getSide());
                // The slot with more sides gives up the shared ones; if none remain, it takes a neighbouring side
                if (countSides(sides1) > countSides(sides2)) {
                    int count8;
                    int i5 = 0;
                    while (true) {
                        if (i5 < sides2.length) {
                            count8 = sides1[i5] ? 1 : 0;
                            if (i4 != 0) {
                                break;
                            }
                            if (count8 != 0 && sides2[i5]) {
                                sides1[i5] = false;
                            }
                            i5++;
                            continue;
                        }
                        count8 = countSides(sides1);
                        break;
                    }
                    if (count8 == 0) {
                        for (int i6 = 0; i6 < sides2.length; i6++) {
                            boolean side = sides2[i6];
                            if (i4 != 0) {
                                return;
                            }
                            if (side) {
                                int siPos = ((i6 + sides2.length) - 1) % sides2.length;
                                sides1[siPos] = true;
                                sides2[siPos] = false;
                                break;
                            }
                        }
                    }
                    srcSlot = withSide(srcSlot, encodeSides(sides1));
                    tgtSlot = withSide(tgtSlot, encodeSides(sides2));
                } else {
                    // With a tie or fewer source sides, the target gives up the shared sides
                    // instead.
                    int count7;
                    int i7 = 0;
                    while (true) {
                        if (i7 < sides1.length) {
                            count7 = sides1[i7] ? 1 : 0;
                            if (i4 != 0) {
                                break;
                            }
                            if (count7 != 0 && sides2[i7]) {
                                sides2[i7] = false;
                            }
                            i7++;
                            continue;
                        }
                        count7 = countSides(sides2);
                        break;
                    }
                    // If the target lost all its sides, it takes the index after the source's
                    // first set side, wrapping from 3 to 0; e.g. two slots both only at index 0
                    // end as source mask 1 and target mask 4.
                    if (count7 == 0) {
                        for (int i8 = 0; i8 < sides1.length; i8++) {
                            boolean side = sides1[i8];
                            if (i4 != 0) {
                                return;
                            }
                            if (side) {
                                int diPos = (i8 + 1) % sides1.length;
                                sides2[diPos] = true;
                                sides1[diPos] = false;
                                break;
                            }
                        }
                    }
                    srcSlot = withSide(srcSlot, encodeSides(sides1));
                    tgtSlot = withSide(tgtSlot, encodeSides(sides2));
                }
            }
            cs.clear();
            cs.add(srcSlot);
            ct.clear();
            ct.add(tgtSlot);
        }
    }

    /**
     * Maps array indexes 0..3 to bits 1, 4, 2 and 8, the inverse of decodeSides; e.g.
     * {true,false,true,false} gives 3.
     */
    private static int encodeSides(boolean[] sides) {
        int i = 0;
        if (sides[0]) {
            i = 0 | 1;
        }
        if (sides[1]) {
            i |= 4;
        }
        if (sides[2]) {
            i |= 2;
        }
        if (sides[3]) {
            i |= 8;
        }
        return i;
    }

    /**
     * Bits other than 1, 2, 4 and 8 are ignored, so 255 decodes to all four sides and re-encodes
     * as 15.
     */
    private static boolean[] decodeSides(int sideMask) {
        boolean[] sides = new boolean[4];
        if ((sideMask & 1) != 0) {
            sides[0] = true;
        }
        if ((sideMask & 4) != 0) {
            sides[1] = true;
        }
        if ((sideMask & 2) != 0) {
            sides[2] = true;
        }
        if ((sideMask & 8) != 0) {
            sides[3] = true;
        }
        return sides;
    }

    /**
     * Counts true entries, from 0 to 4 for the arrays used here.
     */
    private static int countSides(boolean[] sides) {
        int i = RoutingFlags.FLAG;
        int count = 0;
        int i2 = 0;
        while (i2 < sides.length) {
            boolean set = sides[i2];
            if (i != 0) {
                return set ? 1 : 0;
            }
            if (set) {
                count++;
            }
            i2++;
            if (i != 0) {
                break;
            }
        }
        return count;
    }

    /**
     * True when the two slots share at least one of the side bits 1, 2, 4 or 8, as reported by
     * Router.hasSide.
     */
    private static boolean sharesSide(Router src, Router tgt) {
        return (src.hasSide(1) && tgt.hasSide(1)) || (src.hasSide(2) && tgt.hasSide(2)) || ((src.hasSide(4) && tgt.hasSide(4)) || (src.hasSide(8) && tgt.hasSide(8)));
    }

    /**
     * Replaces only the side mask, keeping the cost and, when the slot has one, its fixed x and y.
     */
    private static Router withSide(Router slot, int side) {
        if (slot.hasPosition()) {
            return Router.of(slot.getX(), slot.getY(), side, slot.getCost());
        }
        return Router.free(side, slot.getCost());
    }

    /**
     * Appends one slot for the chosen edge end when it has a PortConstraint and returns the
     * collection, creating a one-element ArrayList if col was null. With no constraint, col comes
     * back unchanged and may be null.
     */
    public static Collection addLabel(LayoutGraph m, Arc edge, Collection col, boolean isSource) {
        PortConstraint pc;
        if (isSource) {
            pc = PortConstraint.getSourceConstraint(m, edge);
            m.getEdgeLayout(edge).getSourcePoint();
            if (RoutingFlags.FLAG != 0) {
                pc = PortConstraint.getTargetConstraint(m, edge);
                m.getEdgeLayout(edge).getTargetPoint();
            }
        } else {
            pc = PortConstraint.getTargetConstraint(m, edge);
            m.getEdgeLayout(edge).getTargetPoint();
        }
        if (pc != null) {
            Router srcSlot = Router.of(pc);
            // A strong constraint pins the slot to the end's current point and keeps only the
            // constraint's side.
            if (pc.isStrong()) {
                Distance distW = !isSource ? m.getEdgeLayout(edge).getTargetPoint() : m.getEdgeLayout(edge).getSourcePoint();
                srcSlot = Router.of(distW.x, distW.y, srcSlot.getSide());
            }
            if (col == null) {
                col = new ArrayList(1);
            }
            col.add(srcSlot);
        }
        return col;
    }
}
