/*
 * Chooses, for one end of an arc, the Router the arc attaches through. Candidates come from
 * per-arc attributes in ListUtil or from the ItemList stored for the end node. They are narrowed
 * by the end's PortConstraint, and the lowest-cost one wins, with RouteFallback supplying a slot
 * when nothing usable remains. Each pick decrements the chosen NodeSnapshot's depth and drops it
 * once exhausted, so the order of resolve calls changes later results.
 */
package app.layout2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.EdgeList;
import app.graph.Node;
import app.geom.Distance;

/* package */ 
class EdgeRouter {

    /**
     * Snapshots sorted by PortCandidateComparator; retainKnown returns candidates in this order,
     * and pickBest removes exhausted entries from it.
     */
    private final EdgeList entries;
    private final HashMap entryByKey;

    /**
     * With no snapshots, retainKnown returns its input unchanged and pickBest never skips a
     * candidate.
     */
    public EdgeRouter() {
        this(null);
    }

    EdgeRouter(Iterator allNodes) {
        entries = new EdgeList();
        entryByKey = new HashMap();
        if (allNodes != null) {
            for (; allNodes.hasNext();) {
                Wrapper nodeWrapper = (Wrapper)allNodes.next();
                NodeSnapshot det = new NodeSnapshot(nodeWrapper, null);
                entries.add(det);
                entryByKey.put(nodeWrapper.getNode(), det);
            }
            entries.sort(new PortCandidateComparator(null));
        }
    }

    private Router findBestCandidate(
        Arc edge,
        boolean isSource,
        LayoutGraph g,
        ListUtil lu) {

        // Obtain portconstraint associated with edge and its end point
        PortConstraint targetConstraint = selectTarget(edge, g, isSource);

        Distance edgeDistance = (Distance) (isSource ? ListUtil.outDistances(lu).get(edge) : ListUtil.inDistances(lu).get(edge));
        if (edgeDistance == null) edgeDistance = RouteFallback.defaultDistance(edge, g, isSource);

        Collection candidatesForEdge = collectCandidates(edge, g, isSource, lu);
        if (candidatesForEdge == null || candidatesForEdge.isEmpty()) {
            return RouteFallback.fallbackSlot(targetConstraint, g, edge, isSource, lu);
        }

        Collection matching = filterMatching(candidatesForEdge, targetConstraint, edgeDistance);
        // No candidate satisfies the constraint, so the constraint is ignored: the best known
        // candidate is taken, and the fallback slot applies only if none is left.
        if (matching.isEmpty()) {
            Collection pool = retainKnown(candidatesForEdge);
            Router best = pickBest(pool);
            if (best == null) {
                return RouteFallback.fallbackSlot(targetConstraint, g, edge, isSource, lu);
            }
            return best;
        }

        // Without a constraint, matching holds every candidate; when ListUtil reports a
        // preference, the pick is first tried among candidates that still have snapshots, before
        // all candidates are considered.
        if (targetConstraint == null && ListUtil.hasPreference(lu, edge, isSource)) {
            Collection ordered = retainKnown(candidatesForEdge);
            Router prioritized = pickBest(ordered);
            if (prioritized != null) {
                return prioritized;
            }
        }

        return pickBest(matching);
    }

    private static PortConstraint selectTarget(Arc edge, LayoutGraph g, boolean isSource) {
        return isSource ? PortConstraint.sourceConstraintOf(g, edge) : PortConstraint.targetConstraintOf(g, edge);
    }

    private Collection filterMatching(
        Collection candidates,
        PortConstraint targetConstraint,
        Distance edgeDistance) {
        Collection result = new ArrayList();
        Iterator cand = candidates.iterator();
        while (cand.hasNext()) {

            Router candidateBridge = (Router)cand.next();
            if (targetConstraint == null) {
                result.add(candidateBridge);
                continue;
            }

            if (matches(candidateBridge, targetConstraint, edgeDistance)) {
                result.add(candidateBridge);
            }
        }
        return result;
    }

    /**
     * With no snapshots the input collection itself is returned; otherwise candidates absent from
     * entries, including ones removed when their depth ran out, are dropped.
     */
    private Collection retainKnown(Collection input) {
        ArrayList result = new ArrayList();
        if (entries.isEmpty()) {
            return input;
        }

        // keep only the given candidates, in the order of the sorted entries
        HashSet inputSet = new HashSet(input);
        Iterator sorted = entries.iterator();
        while (sorted.hasNext()) {
            Router ni = NodeSnapshot.nodeOf((NodeSnapshot)sorted.next());
            if (!inputSet.contains(ni))
                continue;
            result.add(ni);
        }
        return result;
    }

    private boolean matches(Router slot, PortConstraint constraint, Distance edgeDistance) {
        int side = slot.getSide();
        double x = slot.hasPosition() ? slot.getX() : 0.0;
        double y = slot.hasPosition() ? slot.getY() : 0.0;
        // A strong constraint needs a positioned slot whose coordinates equal the edge distance
        // exactly. Side 0 accepts any side, so slot side 2 matches constraint side 0 or 2 but not
        // 1.
        boolean matchesLocation = !constraint.isStrong() || (slot.hasPosition() && x == edgeDistance.x && y == edgeDistance.y);
        boolean matchesSide = constraint.getSide() == 0 || side == constraint.getSide();
        return matchesLocation && matchesSide;
    }

    private Router pickBest(Collection pool) {
        Router best = null;
        double bestScore = -Double.MAX_VALUE;
        Iterator cand = pool.iterator();
        while (cand.hasNext()) {
            Router candidate = (Router)cand.next();
            NodeSnapshot det = (NodeSnapshot)entryByKey.get(candidate);
            // A candidate whose snapshot has depth zero or less is used up; a candidate without a
            // snapshot is never skipped.
            if (det != null && det.depth <= 0) {
                continue;
            }
            // Negating cost makes the lowest cost win: costs 3 and 5 score -3 and -5, so cost 3 is
            // picked; on equal cost the earlier candidate stays because the comparison is strict.
            double score = -candidate.getCost();
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }

        // Choosing consumes one unit of the winner's depth; with no winner, best is null and no
        // snapshot is found.
        NodeSnapshot chosen = (NodeSnapshot)entryByKey.get(best);
        if (chosen != null) {
            chosen.depth--;
            if (chosen.depth <= 0) {
                entries.remove(chosen);
            }
        }
        return best;
    }

    private static Collection collectCandidates(
        Arc edge,
        LayoutGraph g,
        boolean isSource,
        ListUtil lu) {
        Attributes portMap = isSource ? lu.outAttributes() : lu.inAttributes();

        Collection candidatesForEdge = null;
        if (portMap != null) {
            candidatesForEdge = (Collection) portMap.get(edge);
        }

        // When the per-arc map has nothing, every node wrapped in the end node's ItemList becomes
        // a candidate; the result stays null if neither source exists.
        if (candidatesForEdge == null || candidatesForEdge.isEmpty()) {
            ItemList nl = findLookup(isSource ? edge.getSource() : edge.getTarget(), g);
            if (nl != null) {
                candidatesForEdge = new ArrayList();
                Iterator allRoutes = nl.iterator();
                while (allRoutes.hasNext()) {
                    Wrapper route = (Wrapper)allRoutes.next();
                    candidatesForEdge.add(route.getNode());
                }
            }
        }
        return candidatesForEdge;
    }

    private static ItemList findLookup(Node node, LayoutGraph g) {
        Attributes attr = g.getAttributes(ItemList.ITEM_LIST);
        if (attr != null) {
            return (ItemList) attr.get(node);
        }
        return null;
    }

    /* package */
    static Router resolve(EdgeRouter edgeRouter, Arc edge, boolean isSource, LayoutGraph g, ListUtil lu) {
        return edgeRouter.findBestCandidate(edge, isSource, g, lu);
    }

}
