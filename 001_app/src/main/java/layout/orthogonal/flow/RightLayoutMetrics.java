package layout.orthogonal.flow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.EdgeList;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.sweep.LayoutContext;

/**
 * The orthogonalization of a drawing that keeps its angles where bends allow: the turns at the
 * nodes (per node a list of {@link RoutingStrategy}, each the turn from one arc to the next
 * clockwise) become the preferred angles of the corners of the faces, and {@link SweepLine} finds
 * the shapes with the fewest bends plus deviations. The corner between two consecutive arcs a0,
 * a1 around a node is the one the twin of a1 ends in (the face right of a0 runs in along the twin
 * of a1 and out along a0). The result map gets the side every arc leaves its source by.
 */
public class RightLayoutMetrics {
    private LayoutContext context;
    private IntMap bendMap;
    private long limit = Long.MAX_VALUE;
    private CapacityMap crossings;
    private Attributes spacings;
    private boolean enabled;
    private CapacityMap result;
    private int bends;
    private int angleWeight = 1;

    public void setContext(LayoutContext context) {
        this.context = context;
    }

    public void setBendMap(IntMap bendMap) {
        this.bendMap = bendMap;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    /**
     * Arcs at boxes whose far end is free: their corners get no preference.
     */
    public void setCrossings(CapacityMap crossings) {
        this.crossings = crossings;
    }

    public void setSpacings(Attributes spacings) {
        this.spacings = spacings;
    }

    /**
     * When enabled, a deviation from a preferred angle costs twice a bend.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        angleWeight = enabled ? 2 : 1;
    }

    public void setResult(CapacityMap result) {
        this.result = result;
    }

    public int count() {
        return bends;
    }

    public void run() {
        Map preferences = new HashMap();
        if (bendMap != null)
            for (NodeIterator c = context.getGraph().nodes(); c.hasCurrent(); c.next()) {
                Node v = c.getFirst();
                EdgeList routes = (EdgeList) bendMap.get(v);
                // a node with more than four arcs becomes a box: its corners are not the node's
                if (routes == null || v.getOutDegree() > 4)
                    continue;
                for (int i = 0; i < routes.size(); i++) {
                    RoutingStrategy route = (RoutingStrategy) routes.get(i);
                    List arcs = route.getArcs();
                    // only a turn between neighbours in the rotation is one corner
                    if (arcs.size() != 2)
                        continue;
                    app.graph.Arc corner = context.getTwin(route.getLast());
                    if (corner == null || (crossings != null && crossings.getBool(corner)))
                        continue;
                    preferences.put(corner, Integer.valueOf(route.getQuarterTurns()));
                }
            }
        SweepLine orthogonalizer = new SweepLine();
        orthogonalizer.setPreferences(preferences);
        orthogonalizer.setAngleWeight(angleWeight);
        orthogonalizer.applyTo(context);
        orthogonalizer.reset();
        bends = orthogonalizer.count();
        if (result != null)
            for (app.graph.ArcIterator c = context.getGraph().arcs(); c.hasCurrent(); c.next())
                result.set(c.getNode(), context.getSide(c.getNode()));
    }
}
