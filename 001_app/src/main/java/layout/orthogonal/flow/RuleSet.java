package layout.orthogonal.flow;

import java.util.ArrayList;
import java.util.List;

import app.config.SeededRandom;
import app.graph.EdgeList;
import app.graph.Slot;
import app.graph.solver.EdgeFilter;
import app.graph.solver.Observer;
import app.graph.solver.Reducer;
import app.layout.orthogonal.compaction.Strategy;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import layout.orthogonal.flow.FlowContext.HalfEdge;
import layout.orthogonal.flow.FlowContext.Vertex;

/**
 * The rectangular refinement of the working drawing. The outer face is first closed off: a
 * rectangle is put round the drawing and joined to it by an edge from a convex corner of the
 * drawing (a reflex corner of the outer face), which makes the space between them an inner face.
 * Then, as long as a face has a reflex corner, the rule for a reflex corner followed by two
 * convex ones (straight corners in between do not count) cuts that piece off: an edge runs on
 * from the reflex corner in its incoming direction to a new vertex on the edge after the second
 * convex corner, and the piece is a rectangle. A corner where the face turns back counts as two
 * reflex corners and needs three convex ones. When no face has a reflex corner left, every face
 * is a rectangle.
 * <p>
 * As an {@link Observer} of a segment compaction (app.graph.solver) the same refinement works on
 * the corner lists of the faces of an orthogonal representation: the {@link Reducer} walks each
 * face's corners and the rules here (1001, 0001, 100, 101 and the reducer's own 1000) merge
 * corner patterns, adding the ordering constraints between the segments they separate to the
 * pair filter (the first one, horizontal segments) or the chain filter (vertical segments). With
 * a random source, the matches of the search rules are taken in random order instead of the
 * first one at the head of the list.
 */
public class RuleSet implements Strategy, Observer {
    private EdgeList edges;
    private EdgeFilter pairFilter;
    private EdgeFilter chainFilter;
    private SeededRandom random;

    /**
     * The random source the matches are picked with; null picks the first rule that applies.
     */
    public void setRandom(SeededRandom random) {
        this.random = random;
    }

    public SeededRandom getRandom() {
        return random;
    }

    public void apply(LayoutContext context, EdgeFilter left, EdgeFilter right) {
        pairFilter = left;
        chainFilter = right;
        final Rule[] rules = {new DispatchRule(this), new ZeroPatternRule(this),
                new ReverseLinkRule(this), new MixedLinkRule(this)};
        new Reducer() {
            public boolean tryReduce(EdgeList links) {
                return reduce(links, rules) || super.tryReduce(links);
            }
        }.apply(context, left, right);
    }

    /**
     * Reduces one pattern of the corner list: with a random source one of the matches the rules
     * find anywhere in the list, otherwise the first rule that applies at its head.
     */
    boolean reduce(EdgeList links, Rule[] rules) {
        if (links.size() < 4)
            return false;
        if (random != null) {
            List matches = new ArrayList();
            for (int i = 0; i < rules.length; i++)
                matches.addAll(rules[i].findMatches(links));
            if (!matches.isEmpty()) {
                int size = links.size();
                ((NodeTriple) matches.get(random.nextInt(matches.size()))).emit(links);
                if (links.size() != size)
                    return true;
            }
        }
        for (int i = 0; i < rules.length; i++)
            if (rules[i].apply(links))
                return true;
        return false;
    }

    /**
     * The filter of the horizontal segments the constraints of the last observed run go to.
     */
    static EdgeFilter getPairRule(RuleSet rules) {
        return rules.pairFilter;
    }

    /**
     * The filter of the vertical segments.
     */
    static EdgeFilter getChainRule(RuleSet rules) {
        return rules.chainFilter;
    }

    /**
     * Rotates the cyclic list until the slot is its first.
     */
    static void rotateTo(EdgeList list, Slot slot) {
        for (int i = 0; i < list.size() && list.firstSlot() != slot; i++) {
            Slot first = list.firstSlot();
            list.unlink(first);
            list.appendSlot(first);
        }
    }

    /**
     * The edges of the working drawing the rules work on (its list is extended by the cuts).
     */
    public void setEdgeList(EdgeList edges) {
        this.edges = edges;
    }

    public EdgeList getEdgeList() {
        return edges;
    }

    public void refine(FlowContext flow) {
        if (flow.getEdges().isEmpty())
            return;
        closeOuterFace(flow);
        boolean cut = true;
        while (cut) {
            cut = false;
            List faces = flow.faces();
            for (int i = 0; i < faces.size() && !cut; i++)
                cut = cutOne(flow, (List) faces.get(i));
        }
    }

    /**
     * Puts a rectangle round the drawing and joins it to a reflex corner of the outer face.
     */
    private static void closeOuterFace(FlowContext flow) {
        HalfEdge start = flow.getOuterStart();
        HalfEdge corner = null;
        for (HalfEdge h = start; corner == null; ) {
            if (FlowContext.turn(h) < 0)
                corner = h;
            h = FlowContext.next(h);
            if (h == start && corner == null)
                throw new IllegalStateException("the outer face has no reflex corner");
        }
        PortSide d = corner.direction;
        Vertex[] c = new Vertex[4];
        for (int i = 0; i < 4; i++)
            c[i] = flow.addVertex(FlowContext.DUMMY, null);
        // c[0] upper left, c[1] upper right, c[2] lower right, c[3] lower left; the side facing
        // the joining edge gets a vertex of its own
        Vertex joint = flow.addVertex(FlowContext.DUMMY, null);
        PortSide[] along = {PortSide.EAST, PortSide.SOUTH, PortSide.WEST, PortSide.NORTH};
        int facing = d.getIndex();
        for (int i = 0; i < 4; i++) {
            if (i == facing) {
                flow.connect(c[i], joint, along[i], true);
                flow.connect(joint, c[(i + 1) % 4], along[i], true);
            } else
                flow.connect(c[i], c[(i + 1) % 4], along[i], true);
        }
        flow.connect(corner.to, joint, d, true);
    }

    /**
     * Cuts off one rectangle of the face if it has a reflex corner followed by enough convex ones.
     */
    private static boolean cutOne(FlowContext flow, List face) {
        int n = face.size();
        for (int i = 0; i < n; i++) {
            HalfEdge in = (HalfEdge) face.get(i);
            int turn = FlowContext.turn(in);
            if (turn >= 0)
                continue;
            int sum = turn;
            for (int k = 1; k < n; k++) {
                HalfEdge h = (HalfEdge) face.get((i + k) % n);
                int t = FlowContext.turn(h);
                if (t < 0)
                    break;
                sum += t;
                if (sum == 1) {
                    HalfEdge front = FlowContext.next(h);
                    Vertex w = flow.split(front);
                    flow.connect(in.to, w, in.direction, true);
                    return true;
                }
            }
        }
        return false;
    }
}
