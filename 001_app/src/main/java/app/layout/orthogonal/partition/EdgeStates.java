package app.layout.orthogonal.partition;

import java.util.HashMap;
import java.util.Map;

import app.graph.Arc;
import app.graph.Node;

/**
 * The directions the {@link GraphLayoutEngine} gives the arcs: 0 free, 1 upward (from a lower to
 * a higher rank), 2 downward; and per node the first arc of its rotation that enters it from
 * below and the last one leaving it upwards.
 */
public class EdgeStates {
    /**
     * Set to make the loops over arcs and nodes stop after one step (for tracing).
     */
    public static boolean singlePass = false;

    private final Map states = new HashMap();
    private final Map firstArcs = new HashMap();
    private final Map lastArcs = new HashMap();

    public int stateOf(Arc arc) {
        Integer state = (Integer) states.get(arc);
        return state == null ? 0 : state.intValue();
    }

    public void setState(Arc arc, int state) {
        states.put(arc, Integer.valueOf(state));
    }

    public void setFirstArc(Node node, Arc arc) {
        firstArcs.put(node, arc);
    }

    public Arc getFirstArc(Node node) {
        return (Arc) firstArcs.get(node);
    }

    public void setLastArc(Node node, Arc arc) {
        lastArcs.put(node, arc);
    }

    public Arc getLastArc(Node node) {
        return (Arc) lastArcs.get(node);
    }
}
