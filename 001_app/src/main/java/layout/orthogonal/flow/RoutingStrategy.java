package layout.orthogonal.flow;

import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;

/**
 * One turn at a node between two consecutive arcs around it (in the clockwise rotation) that the
 * drawing keeps: the arcs from the first to the second (any arcs between them are left free), the
 * side, the turn in quarter turns less one (0 a right angle, 1 straight on, 2 three quarter
 * turns, -1 or 3 a full turn), and values such as the room wanted in the corner.
 */
public class RoutingStrategy {
    private final List arcs = new ArrayList();
    private final List values = new ArrayList();
    private int side;

    public void addArc(Arc arc) {
        arcs.add(arc);
    }

    /**
     * Adds an arc, or a value when it is not an arc.
     */
    public void append(Object item) {
        if (item instanceof Arc)
            addArc((Arc) item);
        else
            addValue(item);
    }

    /**
     * Same as {@link #setSide(int)}: the quarter turns less one.
     */
    public void appendSteps(int steps) {
        setSide(steps);
    }

    public List getArcs() {
        return arcs;
    }

    public Arc getFirst() {
        return arcs.isEmpty() ? null : (Arc) arcs.get(0);
    }

    public Arc getLast() {
        return arcs.isEmpty() ? null : (Arc) arcs.get(arcs.size() - 1);
    }

    public void setSide(int side) {
        this.side = side;
    }

    public int getSide() {
        return side;
    }

    /**
     * The quarter turns from the first arc to the last, 1 to 4.
     */
    public int getQuarterTurns() {
        int turns = side + 1;
        return turns <= 0 ? 4 : Math.min(4, turns);
    }

    public void addValue(Object value) {
        values.add(value);
    }

    public List getValues() {
        return values;
    }
}
