package alias.unify;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graph.Slot;
import app.graph.model.KeyedNode;
import app.graph.model.TreeBuilder;

/**
 * The edge inserter of the grouped planarization: puts the arcs the planar-subgraph strategy
 * left out back into the state, one at a time, each along a cheapest path through the faces
 * ({@link FlowSolver#computeFlow}). Every arc the path crosses is split at a new crossing node (a
 * sibling of its deeper end in the partition tree, marked active so that the swap optimizer
 * can contract it again), and where the path leaves or enters a group it runs through the group
 * node, its inner arc partnered with its outer one as {@link PathSearch} does. A reinserted arc
 * that needs more than one segment stays out of the graph and keeps its segments as its figure
 * (points-to list); the crossings count on the weights of both edges.
 */
public class Compactor {

    private PointsToState state;

    private Graph graph;

    private TreeBuilder partition;

    public Compactor(PointsToState state) {
        this.state = state;
        this.graph = state.getGraph();
        this.partition = state.getPartition();
    }

    private boolean enabled = true;

    /**
     * A compactor that is not enabled puts no arc back (the grouped layout switches it off with
     * its other optional passes under a tight time limit).
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * After the insertions: the faces the last one traced go.
     */
    public void finish() {
        state.finish();
    }

    /**
     * Reinserts the arcs of the list in their order. An arc whose ends no path joins (an end
     * without arcs in its group's graph) stays out.
     */
    public void compactAll(NodeList arcs) {
        boolean toggle = PointsToState.toggle;
        if (!enabled) return;
        ArcIterator cursor = arcs.listCursor();
        while (cursor.hasCurrent()) {
            insert(cursor.getNode());
            cursor.next();
            if (toggle) break;
        }
    }

    /**
     * An arc can be taken out and put back when its figure is a chain of segments in the graph
     * from its source to its target whose inner nodes are crossings (which the swap optimizer
     * contracts when it takes the figure out) or group nodes.
     */
    public static boolean isCompactable(PointsToState state, Arc arc) {
        NodeList figure = state.getFigure(arc);
        if (figure == null) return false;
        Node at = arc.getSource();
        for (ArcIterator cursor = figure.listCursor(); cursor.hasCurrent(); cursor.next()) {
            Arc segment = cursor.getNode();
            if (segment.getSource() != at || !state.getGraph().containsArc(segment)) return false;
            at = segment.getTarget();
            if (at != arc.getTarget() && !state.isActive(at) && state.getPartition().findNode(at).isLeaf()) return false;
        }
        return at == arc.getTarget();
    }

    /**
     * Puts an arc back whose figure the swap optimizer took out: along a new cheapest path.
     */
    public static void compact(PointsToState state, Arc arc) {
        state.setPointsTo(arc, null);
        new Compactor(state).insert(arc);
    }

    /**
     * Where the next segment goes in a ring: before or after the arc of a slot.
     */
    private static class Corner {
        NodeList ring;
        Slot slot;
        boolean after;

        Corner(NodeList ring, Slot slot, boolean after) {
            this.ring = ring;
            this.slot = slot;
            this.after = after;
        }

        void put(Arc arc) {
            if (after) ring.insertAfter(arc, slot); else ring.insertBefore(arc, slot);
        }
    }

    /**
     * Reinserts one arc. Each insertion traces the faces anew.
     */
    private void insert(Arc arc) {
        Node source = arc.getSource();
        Node target = arc.getTarget();
        if (source == target) {
            insertLoop(arc);
            return;
        }
        FlowSolver solver = new FlowSolver(state);
        NodeList path = solver.computeFlow(source, target);
        if (path.isEmpty()) {
            solver.reset();
            return;
        }
        // The corners and the crossed arcs are read while the faces still hold; the rings are
        // changed only afterwards, through slots that stay when an arc in them is split.
        int steps = path.size();
        int[] kinds = new int[steps];
        Arc[] crossed = new Arc[steps];
        Node[] groups = new Node[steps];
        // where the segment arriving at a step ends, and where the next one starts
        Corner[] arrive = new Corner[steps];
        Corner[] leave = new Corner[steps];
        int i = 0;
        for (ArcIterator cursor = path.listCursor(); cursor.hasCurrent(); cursor.next(), i++) {
            Arc dual = cursor.getNode();
            int kind = solver.getEdgeKind(dual);
            kinds[i] = kind;
            if (kind == FlowSolver.FORWARD_SOURCE_ARC) {
                leave[i] = cornerBefore(solver, state.getOutgoing(source), dual.getTarget());
            } else if (kind == FlowSolver.BACKWARD_SINK_ARC) {
                arrive[i] = cornerBefore(solver, state.getOutgoing(target), dual.getSource());
            } else if (kind == FlowSolver.SOURCE_SINK_ARC) {
                crossed[i] = solver.getPartnerEdge(dual);
            } else {
                // kind 3 leaves a group from inside, kind 4 enters it from outside: the corner
                // after the inner arc (the inner ring is read the other way round) and the one
                // after its outer partner
                Node group = solver.getEdgeNode(dual);
                boolean leaving = kind == FlowSolver.SOURCE_TREE_ARC;
                Node inside = leaving ? dual.getSource() : dual.getTarget();
                Node outside = leaving ? dual.getTarget() : dual.getSource();
                NodeList inner = state.getIncoming(group);
                NodeList outer = state.getOutgoing(group);
                for (Slot slot = inner.firstSlot(); slot != null; slot = inner.succ(slot)) {
                    Arc in = (Arc) slot.getValue();
                    Arc out = outerPartner(group, in);
                    if (solver.getNodeFor(state.findEdge(in)) == inside
                            && solver.getNodeFor(state.findEdge(state.getRepresentative(out))) == outside) {
                        Corner innerCorner = new Corner(inner, slot, true);
                        Corner outerCorner = new Corner(outer, outer.slotOf(out), true);
                        arrive[i] = leaving ? innerCorner : outerCorner;
                        leave[i] = leaving ? outerCorner : innerCorner;
                        break;
                    }
                }
                groups[i] = group;
            }
        }
        solver.reset();
        if (steps == 2) {
            // no crossing and no group border: the arc itself goes back
            Arc twin = putBack(arc);
            leave[0].put(arc);
            arrive[1].put(twin);
            return;
        }
        NodeList figure = new NodeList();
        state.setPointsTo(arc, figure);
        Corner start = leave[0];
        Node at = source;
        Arc previous = null;
        for (i = 1; i < steps; i++) {
            int kind = kinds[i];
            Node next;
            Arc[] halves = null;
            if (kind == FlowSolver.SOURCE_SINK_ARC) {
                halves = split(crossed[i]);
                next = halves[1].getSource();
                state.incrementWeight(arc);
            } else if (kind == FlowSolver.BACKWARD_SINK_ARC) {
                next = target;
            } else {
                next = groups[i];
            }
            Arc segment = graph.createEdge(at, next);
            Arc twin = state.createCopy(segment);
            start.put(segment);
            state.setEdges(segment, figure.append(segment));
            state.setParent(segment, arc);
            // at a group node the inner segment gets the outer one as its partner, as PathSearch
            // links a chain
            if (kinds[i - 1] == FlowSolver.SOURCE_TREE_ARC) {
                state.setReverse(previous, segment);
            } else if (kinds[i - 1] == FlowSolver.SINK_TREE_ARC) {
                state.setReverse(segment, previous);
            }
            if (halves != null) {
                // the crossing's ring: the crossed arc's halves, this segment on the side it came
                // from and the next one on the other
                NodeList ring = state.getOutgoing(next);
                ring.append(state.getRepresentative(halves[0]));
                ring.append(twin);
                start = new Corner(ring, ring.append(halves[1]), true);
            } else {
                arrive[i].put(twin);
                start = leave[i];
            }
            previous = segment;
            at = next;
        }
    }

    /**
     * The corner before the first arc of the ring whose face is the face node given.
     */
    private Corner cornerBefore(FlowSolver solver, NodeList ring, Node face) {
        for (Slot slot = ring.firstSlot(); slot != null; slot = ring.succ(slot)) {
            if (solver.getNodeFor(state.findEdge((Arc) slot.getValue())) == face) {
                return new Corner(ring, slot, false);
            }
        }
        return new Corner(ring, null, false);
    }

    /**
     * The outer arc of a group node that the inner arc (leaving the group node) is partnered
     * with, as an arc leaving the group node.
     */
    private Arc outerPartner(Node group, Arc inner) {
        Arc partner = state.getReverse(inner);
        return partner.getSource() == group ? partner : state.getRepresentative(partner);
    }

    /**
     * Puts the arc back into the graph with its twin (made if it has none); gives the twin.
     */
    private Arc putBack(Arc arc) {
        graph.reInsertEdge(arc);
        Arc twin = state.getRepresentative(arc);
        if (twin == null) {
            twin = state.createCopy(arc);
        } else if (!graph.containsArc(twin)) {
            graph.reInsertEdge(twin);
        }
        return twin;
    }

    /**
     * A self-loop goes back with its twin right after it, in front of its node's first arc.
     */
    private void insertLoop(Arc arc) {
        Arc twin = putBack(arc);
        NodeList ring = state.getOutgoing(arc.getSource());
        Slot first = ring.firstSlot();
        ring.insertBefore(arc, first);
        ring.insertBefore(twin, first);
    }

    /**
     * Splits the crossed arc (and its twin) at a new crossing node; returns the two halves in the
     * direction of the arc given, the first ending at the new node.
     */
    private Arc[] split(Arc crossed) {
        Arc arc = state.isCollapsed(crossed) ? state.getRepresentative(crossed) : crossed;
        Arc twin = state.getRepresentative(arc);
        Node source = arc.getSource();
        Node target = arc.getTarget();
        KeyedNode sourceKey = partition.findNode(source);
        KeyedNode targetKey = partition.findNode(target);
        KeyedNode deeper = sourceKey.getDepth() >= targetKey.getDepth() ? sourceKey : targetKey;
        KeyedNode parent = (KeyedNode) deeper.getParent();
        Node crossing = graph.createNode();
        parent.addChild(partition.addNode(parent, crossing));
        state.setActive(crossing);
        Arc first = graph.createEdge(source, crossing);
        Arc firstTwin = state.createCopy(first);
        Arc second = graph.createEdge(crossing, target);
        Arc secondTwin = state.createCopy(second);
        ringOf(source, arc).slotOf(arc).setValue(first);
        ringOf(target, twin).slotOf(twin).setValue(secondTwin);
        // the edge's figure gets the two halves in place of the arc
        Arc edge = state.getParent(arc);
        if (edge == null) {
            edge = arc;
        }
        NodeList figure = state.getPointsTo(edge);
        if (figure == null) {
            figure = new NodeList();
            state.setPointsTo(edge, figure);
            state.setEdges(arc, figure.append(arc));
        }
        Slot slot = state.getEdges(arc);
        state.setEdges(first, figure.insertBefore(first, slot));
        state.setEdges(second, figure.insertBefore(second, slot));
        figure.removeSlot(slot);
        state.setParent(first, edge);
        state.setParent(second, edge);
        state.incrementWeight(edge);
        // partners at a group node move to the half at that node
        Arc partner = state.getReverse(arc);
        if (partner != null) {
            if (targetKey == sourceKey.getParent()) {
                state.setReverse(second, partner);
            } else if (sourceKey == targetKey.getParent()) {
                state.setReverse(first, partner);
            }
        }
        repartner(source, arc, first);
        repartner(target, arc, second);
        graph.removeArc(arc);
        graph.removeArc(twin);
        if (crossed == arc) {
            return new Arc[] {first, second};
        }
        return new Arc[] {secondTwin, firstTwin};
    }

    /**
     * The inner arcs of a group node partnered with the arc are partnered with its half instead.
     */
    private void repartner(Node group, Arc arc, Arc half) {
        for (ArcIterator cursor = state.getIncoming(group).listCursor(); cursor.hasCurrent(); cursor.next()) {
            Arc inner = cursor.getNode();
            if (state.isCollapsed(inner)) {
                inner = state.getRepresentative(inner);
            }
            if (state.getReverse(inner) == arc) {
                state.setReverse(inner, half);
            }
        }
    }

    /**
     * The ring of the node that holds the arc leaving it: the inner one for an arc into one of
     * its children, the outer one otherwise.
     */
    private NodeList ringOf(Node node, Arc out) {
        if (partition.findNode(out.getTarget()).getParent() == partition.findNode(node)) {
            return state.getIncoming(node);
        }
        return state.getOutgoing(node);
    }
}
