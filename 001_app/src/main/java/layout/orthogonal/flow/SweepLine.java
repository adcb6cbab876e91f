package layout.orthogonal.flow;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Graph;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.layout3.EdgeSegment;
import app.layout3.FaceCursor;
import app.layout3.OrthogonalEmbedding;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import app.sweep.ProcessingStep;

/**
 * The orthogonalization step: gives every arc of the planar embedding its shape with as few
 * bends as the embedding allows (Tamassia's network). Each node supplies four quarter turns to
 * the corners it has in its faces (at least one each), each face needs two per corner, less four
 * (inner face) or plus four (outer face), and a face can pass units to a neighbour face across an
 * edge, each unit a bend; a minimum-cost flow, found by the solver set as support, gives the
 * angles and bends, from which the directions follow. A node with more than four arcs is first
 * expanded into a box whose inner face must stay a rectangle (no bends on its border, no reflex
 * corners inside, the ports in straight angles between its four corners).
 */
public class SweepLine implements ProcessingStep {
    /**
     * Abort flags the loops of this package read: once set they leave early.
     */
    public static boolean stopped = false;
    public static boolean stop = false;

    private FlowSolver support = new GraphmlSupport();
    private LayoutContext context;
    private int bends;
    private Map preferences;
    private int angleWeight = 1;

    /**
     * Angles the shapes should keep where they can: arc to the quarter turns (1 to 4) preferred
     * at the corner the arc ends in, in its face. Each quarter turn a corner deviates costs the
     * angle weight, as a bend costs 1. Null (the default) prefers nothing.
     */
    public void setPreferences(Map preferences) {
        this.preferences = preferences;
    }

    public void setAngleWeight(int weight) {
        this.angleWeight = weight;
    }

    public void setSupport(FlowSolver support) {
        this.support = support;
    }

    public FlowSolver getSupport() {
        return support;
    }

    public void applyTo(LayoutContext context) {
        this.context = context;
    }

    /**
     * The bends of the last run.
     */
    public int count() {
        return bends;
    }

    /**
     * Runs the orthogonalization on the context given by {@link #applyTo}.
     */
    public void reset() {
        Graph graph = context.getGraph();
        OrthogonalEmbedding embedding = context.getLayoutGraph();
        List large = new ArrayList();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next())
            if (c.getFirst().getOutDegree() > 4)
                large.add(c.getFirst());
        for (int i = 0; i < large.size(); i++)
            context.expand((Node) large.get(i));
        context.updateFaces();
        if (graph.edgeCount() == 0) {
            bends = 0;
            return;
        }
        EdgeSegment outer = embedding.getOuterFace();

        // the network: a node per node and per face
        Graph network = new Graph();
        IntMap supply = network.newIntMap();
        CapacityMap capacity = network.newCapacityMap();
        CapacityMap cost = network.newCapacityMap();
        CapacityMap flow = network.newCapacityMap();
        Map vertexOf = new HashMap();
        Map faceOf = new HashMap();
        for (NodeIterator c = graph.nodes(); c.hasCurrent(); c.next()) {
            Node v = network.createNode();
            vertexOf.put(c.getFirst(), v);
            supply.setInt(v, 4);
        }
        for (FaceCursor c = embedding.faceIterator(); c.hasCurrent(); c.next()) {
            Node f = network.createNode();
            faceOf.put(c.face(), f);
            int corners = c.face().edgeCount();
            supply.setInt(f, -(2 * corners + (c.face() == outer ? 4 : -4)));
        }
        // corners: the arc e ends at a corner in its face; one quarter turn is given at once
        Map cornerOf = new HashMap();
        Map unitsOf = new HashMap();
        Map bendOf = new HashMap();
        for (ArcIterator c = graph.arcs(); c.hasCurrent(); c.next()) {
            Arc e = c.getNode();
            Node v = (Node) vertexOf.get(e.getTarget());
            Node f = (Node) faceOf.get(embedding.getFaceOf(e));
            Arc corner = network.createEdge(v, f);
            // inside a box: a right angle at its corners, a straight one at its ports
            boolean inBox = context.isBorder(e) && !embedding.isDummy(e);
            int given = !inBox ? 1 : context.isCorner(e.getTarget()) ? 1 : 2;
            Integer preferred = inBox || preferences == null ? null : (Integer) preferences.get(e);
            if (preferred == null) {
                capacity.setInt(corner, inBox ? 0 : 3);
                cost.setInt(corner, 0);
            } else {
                // one unit arc per further quarter turn; the cost of the k-th is the change of
                // the deviation from the preferred angle, shifted by the weight so that none is
                // negative (every unit leaving the node pays the shift, so the optimum stays)
                int p = preferred.intValue();
                capacity.setInt(corner, 1);
                cost.setInt(corner, angleWeight * (Math.abs(given + 1 - p) - Math.abs(given - p) + 1));
                List units = new ArrayList();
                for (int k = 1; k < 3; k++) {
                    Arc unit = network.createEdge(v, f);
                    capacity.setInt(unit, 1);
                    cost.setInt(unit, angleWeight * (Math.abs(given + k + 1 - p) - Math.abs(given + k - p) + 1));
                    units.add(unit);
                }
                unitsOf.put(e, units);
            }
            supply.setInt(v, supply.getInt(v) - given);
            supply.setInt(f, supply.getInt(f) + given);
            cornerOf.put(e, corner);
            if (!context.isBorder(e)) {
                Node g = (Node) faceOf.get(embedding.getFaceOf(context.getTwin(e)));
                if (g != f) {
                    Arc bend = network.createEdge(f, g);
                    capacity.setInt(bend, FlowSolver.UNBOUNDED);
                    cost.setInt(bend, 1);
                    bendOf.put(e, bend);
                }
            }
        }
        support.solve(network, supply, capacity, cost, flow);

        // directions: breadth-first over twins and the next arcs in the faces
        Map start = new HashMap();
        ArrayDeque queue = new ArrayDeque();
        Arc first = outer != null ? outer.edgeIterator().getNode() : graph.firstEdge();
        start.put(first, PortSide.EAST);
        queue.add(first);
        bends = 0;
        while (!queue.isEmpty()) {
            Arc e = (Arc) queue.poll();
            PortSide d = (PortSide) start.get(e);
            int right = bendOf.get(e) != null ? flow.getInt(bendOf.get(e)) : 0;
            Arc twin = context.getTwin(e);
            int left = bendOf.get(twin) != null ? flow.getInt(bendOf.get(twin)) : 0;
            StringBuilder label = new StringBuilder().append(d.getLetter());
            PortSide end = d;
            for (int i = 0; i < right; i++)
                label.append((end = end.clockwise()).getLetter());
            for (int i = 0; i < left; i++)
                label.append((end = end.counterclockwise()).getLetter());
            if (!embedding.isDummy(e)) {
                context.setEdgeLabel(e, label.toString());
                bends += right + left;
            }
            boolean inBox = context.isBorder(e) && !embedding.isDummy(e);
            int angle = (!inBox ? 1 : context.isCorner(e.getTarget()) ? 1 : 2) + flow.getInt((Arc) cornerOf.get(e));
            List units = (List) unitsOf.get(e);
            if (units != null)
                for (int i = 0; i < units.size(); i++)
                    angle += flow.getInt((Arc) units.get(i));
            visit(start, queue, twin, end.getOpposite());
            visit(start, queue, embedding.nextInFace(e), PortSide.fromIndex(end.getOpposite().getIndex() - angle));
        }
        if (start.size() != graph.edgeCount())
            throw new IllegalStateException("orthogonalization did not reach every arc");
    }

    private static void visit(Map start, ArrayDeque queue, Arc arc, PortSide side) {
        PortSide known = (PortSide) start.get(arc);
        if (known == null) {
            start.put(arc, side);
            queue.add(arc);
        } else if (!known.matches(side))
            throw new IllegalStateException("inconsistent shape at " + arc + ": " + known + " and " + side);
    }
}
