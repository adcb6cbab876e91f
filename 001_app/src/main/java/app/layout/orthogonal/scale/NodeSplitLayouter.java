/*
 * Router whose reset rewrites an orthogonal embedding around marked faces and fixed-size nodes,
 * then solves grid positions with a StressLayout and scales them back to coordinates. applyTo must
 * come first, because it stores the context and graph that reset reads. reset then fills
 * orthoInfo, which mirrorOf and each later pass rely on. When the node-size attribute exists,
 * reset splits high-degree corners of marked faces, bridges neighbouring opposite corners, and
 * splits the arcs around sized nodes, writing sides, ranks, labels and int lengths into the
 * context. Sizes become grid steps by division by gridUnit, and solved positions are multiplied by
 * it again.
 */
package app.layout.orthogonal.scale;

import java.awt.Dimension;

import app.geom.Distance;
import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.IntMap;
import app.graph.Node;
import app.graph.NodeIterator;
import app.graph.NodeList;
import app.graph.PathIterator;
import app.layout2.LayoutGraph;
import app.graph.solver.Compactor;
import app.graph.solver.DistanceInitializer;
import app.graph.solver.MajorizationStep;
import app.graph.solver.Reducer;
import app.graph.solver.StressLayout;
import app.sweep.EdgeEnds;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import app.sweep.Router;
import app.layout3.EdgeSegment;
import app.layout3.OrthogonalEmbedding;

public class NodeSplitLayouter implements Router {

    /**
     * Mode values choose the solver's first step in reset: MODE_BASIC adds a Compactor,
     * MODE_EXTENDED a MajorizationStep and MODE_FULL a DistanceInitializer, each followed by a
     * Reducer. Any other value adds no step.
     */
    public static final short MODE_BASIC = 0;
    public static final short MODE_EXTENDED = 1;
    public static final short MODE_FULL = 2;

    /**
     * Set by applyTo and read throughout reset for sides, ranks, labels, int values, faces and
     * edge ends.
     */
    private LayoutContext context;
    private LayoutGraph orthoGraph;
    /**
     * Embedding taken from the context at the start of reset. Mirrors, split nodes, segments and
     * inserted arcs are all reached through it.
     */
    OrthogonalEmbedding orthoInfo;
    private short mode = MODE_BASIC;
    /**
     * Passed unchanged to the solver's setMode; it defaults to 3.
     */
    private int spacing = 3;
    /**
     * Size of one grid step. Node and face sizes are divided by it to get step counts, and solved
     * positions are multiplied by it. As an int field it starts at 0, so it must be set to a
     * positive value before reset.
     */
    public int gridUnit;
    /**
     * Forwarded to the solver by reset.
     */
    private boolean strictMode=false;

    /**
     * Must run before reset. The graph is cast to the layout2 LayoutGraph, so any other graph type
     * fails here with a ClassCastException.
     */
    public void applyTo(LayoutContext context) {
        this.context = context;
        this.orthoGraph = (LayoutGraph)context.getGraph();
    }
    /**
     * Sets gridUnit, the divisor for sizes and the multiplier for solved positions.
     */
    public void setLevel(int l) {
        gridUnit = l;
    }
    public void setMode(short nextMode) {
        mode = nextMode;
    }
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
    public int getSpacing() {
        return spacing;
    }
    public void setStrictMode(boolean b) {
        strictMode=b;
    }
    public boolean isStrictMode() {
        return strictMode;
    }
    /**
     * Runs in stages: the context is prepared; then, only when the node-size attribute exists,
     * three passes rewrite marked faces and sized nodes; then weights are reset, the solver runs
     * and results are scaled. The arc variable e is shared by several of these passes.
     */
    public void reset() {

        Arc e;
        // Unless RunFlags.SKIP_CHECKS is set, each arc not yet handled is marked handled before
        // any rewriting.
        if(!RunFlags.SKIP_CHECKS) {
            Arc[] ee = orthoGraph.getArcArray();
            for(int i = 0; i < ee.length; i++) {
                if(!context.isHandled(ee[i])) context.markHandled(ee[i]);
            }
        }

        // Face flags for the first two passes. Whenever the size attribute exists this one must
        // exist too, since it is read without a null check.
        Attributes nfaces = orthoGraph.getAttributes("y.layout.orthogonal.general.NodeSplitter.NODE_FACES");

        orthoInfo =
            context.getEmbedding();

        // Unless SKIP_CHECKS is set, every arc of the context graph gets the int value 1. Later
        // passes overwrite this for the arcs they touch.
        if(!RunFlags.SKIP_CHECKS) {
            for(ArcIterator it = context.getGraph().edgeCursor(); it.hasNext(); it.next()) {
                context.setInt(it.getNode(), 1);
            }
        }

        // The same attribute is keyed by faces in the first pass and by nodes in the third.
        // Without it, all three rewriting passes are skipped.
        Attributes nsizes
            = orthoGraph.getAttributes("y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE");

        if(nsizes != null) {
            // split the high degree corners of marked faces and fix the face sizes
            for(PathIterator it = context.getFaces(); it.hasCurrent(); it.next()) {
                if(nfaces.getBool(it.getCurrent())) {
                    // Corner candidates are arcs of rank 1 whose source has more than two
                    // out-arcs.
                    for(ArcIterator eit=((EdgeSegment)it.getCurrent()).edgeIterator();
                        eit.hasNext();
                        eit.next()) {
                        if(context.getRank((e=eit.getNode())) == 1
                           && e.getSource().getOutDegree()>2) {
                            Arc eopp = findOpposite(e);
                            PortSide mside = context.getPortSide(eopp);
                            Arc es = e;
                            // If e and its opposite arc differ in orientation (one horizontal, one
                            // vertical), the corner is split on the mirror of e's reverse arc
                            // instead of on e.
                            if(context.getPortSide(e).isHorizontal() != mside.isHorizontal()) es = mirrorOf(findReverse(e));
                            orthoInfo.registerArc(es);
                            // v is the embedding node for es. ei enters v from es's source, and eo
                            // leaves v toward es's target.
                            Node v = orthoInfo.nodeOf(es);

                            Arc ei = v.findInEdge(es.getSource());
                            Arc eo = v.findOutEdge(es.getTarget());
                            PortSide side = context.getPortSide(es);

                            int rank = context.getRank(es);
                            int rank2 = context.getRank(mirrorOf(es));

                            // The branches place the new arcs differently. When e itself is split,
                            // ei turns counterclockwise from e's side, eo keeps that side, and e's
                            // opposite becomes rank 1. In the mirrored case, ei keeps the side, eo
                            // turns clockwise and e becomes rank 2.
                            if(es == e) {
                                context.setSide(ei, side.counterclockwise());
                                context.setSide(eo, side);

                                context.processEdge(ei);
                                context.processEdge(eo);

                                context.setRank(eo, 1);

                                context.setRank(ei, 2);
                                context.setRank(mirrorOf(ei),3);
                                context.setRank(mirrorOf(eo),rank2);
                                context.setRank(eopp,1);
                            } else {
                                context.setSide(ei, side);
                                context.setSide(eo, side.clockwise());
                                context.processEdge(ei);
                                context.processEdge(eo);

                                context.setRank(eo, 1);

                                context.setRank(ei, rank);
                                context.setRank(mirrorOf(ei),3);
                                context.setRank(mirrorOf(eo),1);
                                context.setRank(e,2);
                            }

                            // Both new arcs and their mirrors start with the int value 1.
                            context.setInt(ei,1);
                            context.setInt(eo,1);
                            context.setInt(mirrorOf(ei),1);
                            context.setInt(mirrorOf(eo),1);
                        }
                    }

                    // oa holds, for each port-side index, the source node of a rank-1 arc of this
                    // face; these are the corners tied by the EdgeEnds below.
                    int degree = 4;
                    Node[] oa = new Node[degree];

                    if(!RunFlags.SKIP_CHECKS) {
                        for(ArcIterator eit=((EdgeSegment)(it.getCurrent())).edgeIterator();
                            eit.hasNext();
                            eit.next()) {
                            if(context.getRank((e=eit.getNode())) == 1) {
                                oa[context.getPortSide(e).
                                    getIndex()] = e.getSource();
                            }
                        }
                    }

                    Dimension dim;
                    if((dim=(Dimension)nsizes.get(it.getCurrent()))!=null) {
                        int xInt, yInt;
                        // Face size in grid steps: a width of 25 with gridUnit 10 gives
                        // floor(2.5)+1 = 3.
                        xInt = (int)Math.floor((float)dim.width /(float)gridUnit)+1;
                        yInt = (int)Math.floor((float)dim.height/(float)gridUnit)+1;

                        EdgeEnds eed;

                        // Two EdgeEnds entries are added to the context: one ties the corners in
                        // slots 1 and 0 with the width count, the other ties slots 2 and 1 with
                        // the height count.
                        eed = new EdgeEnds(oa[1], oa[0], xInt, 1, PortSide.LOW);
                        context.addEnds(eed);

                        eed = new EdgeEnds(oa[2], oa[1], yInt, 1, PortSide.HIGH);
                        context.addEnds(eed);
                    }
                }
            }

            // bridge neighbouring corners of marked faces that point in opposite directions
            for(PathIterator it = context.getFaces(); it.hasCurrent(); it.next()) {
                // The second pass walks each marked face once around. It adds a bridging arc
                // between neighbouring corners whose port sides point in opposite directions.
                if(nfaces.getBool(it.getCurrent())) {
                    ArcIterator e1;
                    int degree;
                    // The empty-bodied loop records the face size in degree, then moves e1 to the
                    // face's first arc of rank 1, where the walk starts.
                    for(degree = (e1=((EdgeSegment)it.getCurrent()).edgeIterator()).size();
                        e1.hasNext() && context.getRank(e1.getNode()) != 1;
                        e1.next());

                    Arc tgt=null;
                    Arc srcm, tgto;

                    // The walk takes degree steps with advanceWrap, starting from that rank-1 arc.
                    for(int i = 0; i < degree; e1.advanceWrap(), ++i) {
                        srcm = mirrorOf(findReverse(orthoInfo.mirror(e1.getNode())));
                        tgto = findOpposite(e1.getNode());

                        // srcm is derived from the mirror of the current arc, and tgto is the
                        // previous out-arc at its source. A bridge is only considered when their
                        // port sides are opposite.
                        if(context.getPortSide(srcm).opposite().matches(context.getPortSide(tgto))) {

                            EdgeSegment seg2 = orthoInfo.segmentOf(srcm);
                            // tgt carries a run of bridges. A new run needs tgto's target to have
                            // degree 2. After a bridge, tgt becomes the mirror of srcm, so the
                            // next step continues the run only if its tgto is that arc. Any step
                            // without opposite sides ends the run.
                            if(    (tgt==null &&  (tgto.getTarget().getDegree() == 2))
                                   || tgt==tgto
                                  ) {

                                if(srcm.getSource().getDegree() == 2) {

                                    tgt=mirrorOf(srcm);

                                    // The bridge goes from tgto's target to srcm's source and
                                    // joins srcm's segment. It takes the current arc's sides and
                                    // lowers the rank of its own opposite arc by one.
                                    e = orthoGraph.createEdge(tgto.getTarget(), srcm.getSource());
                                    orthoInfo.registerArc(e);
                                    orthoInfo.addToSegment(seg2, e);
                                    context.setRank(e, 1);
                                    context.setRank(mirrorOf(e), 3);
                                    context.setRank(srcm, 1);
                                    context.setRank(findOpposite(e), context.getRank(findOpposite(e))-1);
                                    context.setSide(e, context.getPortSide(e1.getNode()));
                                    context.setSide(mirrorOf(e), context.getPortSide(mirrorOf(e1.getNode())));
                                    context.setInt(e,1);
                                    context.setInt(mirrorOf(e),1);

                                    // Faces, order and edges are refreshed after each bridge,
                                    // inside the walk, so later steps read a graph that already
                                    // contains it.
                                    context.updateFaces();
                                    context.updateOrder();
                                    context.finishEdges();
                                }
                            }
                        } else {
                            tgt = null;
                        }
                    }
                }
            }

            // split the edges around nodes with a fixed size
            for(NodeIterator nit = orthoGraph.getNodes(); nit.hasNext(); nit.next()) {
                Node v = nit.getFirst();

                Dimension dim;
                // The third pass rewrites only nodes with a Dimension in the size attribute and
                // skips all others.
                if((dim=(Dimension)orthoGraph.getAttributes("y.layout.orthogonal.ring.FixedSizeNodeSplitter#NODE_SIZE").get(v))==null)
                    continue;

                // Each arc of v, in reverse order, is split once through the embedding node of the
                // arc, or of its mirror when one exists. ei gets e's side as its label and e's
                // rank; eo gets e's label. Both arcs and their mirrors get weight 1.
                for(ArcIterator it=new NodeList(v.newReverseCursor()).listCursor();
                    it.hasNext();
                    it.next()){

                    e = it.getNode();
                    PortSide side = context.getPortSide(e);
                    int rank = context.getRank(e);

                    int rank2 = context.getRank(mirrorOf(e));
                    String label = context.getLabel(e);

                    Node vs = orthoInfo.nodeOf(
                            orthoInfo.hasMirror(e) ?
                            orthoInfo.mirror(e)    :
                            e                      );

                    Arc ei = vs.findInEdge(e.getSource());
                    Arc eo = vs.findOutEdge(e.getTarget());
                    context.setLabel(ei, side.toString());
                    context.processEdge(ei);

                    context.setLabel(eo, label);
                    context.processEdge(eo);

                    context.setRank(orthoInfo.mirror(eo),rank2);
                    context.setRank(ei,rank);
                    context.setRank(eo, 2);

                    context.setRank(orthoInfo.mirror(ei),2);
                    context.setWeight(ei, 1d);
                    context.setWeight(orthoInfo.mirror(ei), 1d);
                    context.setWeight(eo, 1d);
                    context.setWeight(orthoInfo.mirror(eo), 1d);

                    { double t;
                        // This is half the node's extent across the side, in grid steps: a
                        // vertical side uses the width and a horizontal one the height. A width of
                        // 30 with gridUnit 10 gives floor(1.5)+1 = 2 for ei and its mirror, while
                        // eo and its mirror get 1.
                        if(side.isVertical()) {
                            t =  Math.floor(0.50d*dim.width/(float)gridUnit)+1d;
                        } else {
                            t =    Math.floor(0.50d*dim.height/(float)gridUnit)+1d;
                        }

                        context.setInt(ei, (int)t);
                        context.setInt(orthoInfo.mirror(ei), (int)t);

                        context.setInt(eo, 1);
                        context.setInt(orthoInfo.mirror(eo), 1);
                    }
                }


                // A node with exactly one out-arc gets an extra node, joined by an arc on the side
                // opposite that out-arc. The arc's length is half the node's extent along the
                // chosen axis: a height of 50 with gridUnit 10 gives floor(2.5)+1 = 3 for a
                // horizontal side.
                if(v.getOutDegree() == 1) {
                    Arc eo = v.getFirstOut();
                    EdgeSegment outSeg = orthoInfo.segmentOf(eo);
                    PortSide side = context.getPortSide(eo);
                    Node outv = orthoGraph.createNode();
                    Arc direct = orthoGraph.createEdge(v, outv);
                    orthoInfo.registerArc(direct);
                    orthoInfo.insertEdge(direct, outv, outSeg);
                    context.setRank(direct, 2);
                    context.setRank(mirrorOf(direct), 4);
                    context.setRank(eo, 2);
                    context.setSide(direct, side.opposite());
                    context.processEdge(direct);
                    int xInt, yInt;

                    xInt = (int)Math.floor(0.5d*dim.width/(float)gridUnit)+1;
                    yInt = (int)Math.floor(0.5d*dim.height/(float)gridUnit)+1;

                    if(side.isHorizontal()) {
                        context.setInt(direct, yInt);
                        context.setInt(mirrorOf(direct), yInt);
                    } else {
                        context.setInt(direct, xInt);
                        context.setInt(mirrorOf(direct), xInt);
                    }
                }

                // tgt starts at v's last out-arc. Through the loop update it then holds the arc of
                // the previous step, so each arc is joined to the one handled before it.
                Arc tgt = v.getLastOut();
                for(ArcIterator it=new NodeList(v.newReverseCursor()).listCursor();
                    it.hasNext();
                    it.next(),tgt=e){

                    e = it.getNode();
                    PortSide side = context.getPortSide(e);
                    int rank = context.getRank(e);

                    Node outv = e.getTarget();
                    Node inv = tgt.getTarget();
                    EdgeSegment seg=orthoInfo.segmentOf(e);
                    // odge, eo and tgtm, and the ranks of eo and tgtm, are read before the new arc
                    // is inserted; those ranks feed the settings below.
                    Arc odge = mirrorOf(findReverse(mirrorOf(tgt)));

                    Arc eo = findOpposite(mirrorOf(e));
                    int rank2 = context.getRank(eo);
                    Arc tgtm = mirrorOf(tgt);
                    int rank3 = context.getRank(tgtm);

                    // The new arc ei joins tgt's target to e's target. It is split into e's
                    // segment together with odge and e.
                    Arc ei = orthoGraph.createEdge(inv,outv);
                    orthoInfo.registerArc(ei);
                    orthoInfo.splitEdge(seg, ei, odge, e);

                    // e's rank picks the shape. Rank 1 uses ei's single embedding node with two
                    // arcs. Rank 2 takes three arcs from createSplitNodes(ei, 2), and rank 3 takes
                    // four from createSplitNodes(ei, 3). Any other rank leaves ei without further
                    // settings.
                    if(rank == 1) {
                        Node vs = orthoInfo.nodeOf(ei);

                        Arc hi = vs.findInEdge(ei.getSource());
                        Arc ho = vs.findOutEdge(ei.getTarget());
                        context.setLabel(hi, side.toString());
                        context.processEdge(hi);

                        context.setLabel(ho, side.counterclockwise().toString());
                        context.processEdge(ho);

                        context.setRank(eo, 1);

                        context.setRank(hi, rank);
                        context.setRank(mirrorOf(hi),1);

                        context.setRank(ho, 3);
                        context.setRank(mirrorOf(ho),1);

                        context.setRank(mirrorOf(tgt),1);

                        // Rank-1 lengths come from existing offsets: hi takes tgt's offset, ho
                        // takes e's, and each mirror takes the offset of its partner.
                        context.setInt(hi, context.getOffset(tgt));
                        context.setInt(orthoInfo.mirror(hi),
                                       context.getOffset(hi));

                        context.setInt(ho, context.getOffset(e));
                        context.setInt(orthoInfo.mirror(ho),
                                       context.getOffset(ho));
                    } else if(rank == 2) {
                        NodeList splits=orthoInfo.createSplitNodes(ei, 2);
                        Arc topA = splits.tailElement();
                        Arc line = splits.tailElement();

                        Arc outA = splits.tailElement();

                        context.setLabel(topA, side.clockwise().toString());
                        context.processEdge(topA);

                        context.setLabel(line, side.toString());
                        context.processEdge(line);

                        context.setLabel(outA, side.counterclockwise().toString());
                        context.processEdge(outA);

                        context.setRank(eo, rank2-1);

                        context.setRank(topA, rank3-1);
                        context.setRank(orthoInfo.mirror(topA),1);


                        context.setRank(line, 3);
                        context.setRank(orthoInfo.mirror(line),1);

                        context.setRank(outA, 3);
                        context.setRank(orthoInfo.mirror(outA),1);
                        context.setRank(orthoInfo.mirror(tgt),1);

                        { int xInt, yInt;
                            xInt = (int)Math.floor(dim.width/(float)gridUnit)+1;
                            yInt = (int)Math.floor(dim.height/(float)gridUnit)+1;

                            if(side.isVertical()) {
                                int tmp = xInt;
                                xInt = yInt;
                                yInt = tmp;
                            }
                            context.setInt(topA,xInt/2+1);
                            context.setInt(orthoInfo.mirror(topA), context.getOffset(topA));
                            context.setInt(line,yInt);
                            context.setInt(orthoInfo.mirror(line), context.getOffset(line));
                            context.setInt(outA, xInt/2+1);
                            context.setInt(orthoInfo.mirror(outA),
                                           context.getOffset(outA));
                        }

                    } else if(rank == 3) {
                        NodeList splits=orthoInfo.createSplitNodes(ei, 3);
                        Arc topA = splits.tailElement();
                        Arc midA = splits.tailElement();

                        Arc line = splits.tailElement();

                        Arc outA = splits.tailElement();

                        context.setLabel(topA, side.opposite().toString());
                        context.processEdge(topA);

                        context.setLabel(midA, side.clockwise().toString());
                        context.processEdge(midA);

                        context.setLabel(line, side.toString());
                        context.processEdge(line);

                        context.setSide(outA, side.counterclockwise());
                        context.processEdge(outA);

                        context.setRank(eo, 1);

                        context.setRank(topA, 1);
                        context.setRank(orthoInfo.mirror(topA),1);
                        context.setRank(midA, 3);
                        context.setRank(orthoInfo.mirror(midA),1);

                        context.setRank(line, 3);
                        context.setRank(orthoInfo.mirror(line),1);

                        context.setRank(outA, 3);
                        context.setRank(orthoInfo.mirror(outA),1);
                        context.setRank(orthoInfo.mirror(tgt),1);

                        { int xInt, yInt;
                            xInt = (int)Math.floor(dim.width/(float)gridUnit)+1;
                            yInt = (int)Math.floor(dim.height/(float)gridUnit)+1;

                            if(side.isVertical()) {
                                int tmp = xInt;
                                xInt = yInt;
                                yInt = tmp;
                            }
                            context.setInt(topA,yInt/2+1);
                            context.setInt(orthoInfo.mirror(topA), context.getOffset(topA));
                            context.setInt(midA,xInt+1);
                            context.setInt(orthoInfo.mirror(midA),context.getOffset(midA));
                            context.setInt(line,yInt+1);
                            context.setInt(orthoInfo.mirror(line), context.getOffset(line));
                            context.setInt(outA, xInt/2+1);
                            context.setInt(orthoInfo.mirror(outA),
                                           context.getOffset(outA));
                        }
                    }
                }
            }
        }

        // Every arc, including the arcs created above, gets weight 1.0 before solving.
        for(ArcIterator eit=context.getGraph().edgeCursor();
            eit.hasNext();
            eit.next()) {
            // reset to 1
            context.setWeight(eit.getNode(), 1d);
        }

        // spacing is passed in as the solver mode; the steps added below depend on this class's
        // mode field.
        StressLayout solver = new StressLayout();
        solver.setMode(spacing);

        switch(mode){
            case MODE_BASIC:
                solver.addStep(new Compactor());
                solver.addStep(new Reducer());
                break;
            case MODE_EXTENDED:
                solver.addStep(new MajorizationStep());
                solver.addStep(new Reducer());
                break;
            case MODE_FULL:
                solver.addStep(new DistanceInitializer());
                solver.addStep(new Reducer());
                break;
        }

        // sizes is handed to the solver and read back below as one Distance per node in grid
        // steps, so every node must have a Distance after layout.
        IntMap sizes = orthoGraph.getSizeMap();
        solver.setGraph(context);
        solver.setStrictMode(strictMode);
        solver.layout(sizes);

        // scale the solver's grid values by the grid unit
        {
            int gux, guy;
            // Both axes use the same grid unit: a node solved at (3, 2) with gridUnit 10 is
            // centred at (30, 20).
            gux=guy=gridUnit;
            for(NodeIterator it = orthoGraph.getNodes(); it.hasNext(); it.next()) {
                Node v = it.getFirst();
                Distance d = (Distance)(sizes.get(v));

                d = new Distance(d.getX()*gux,
                             d.getY()*guy);

                sizes.set(v, d);
                orthoGraph.setNodeCenterXY(v, d.getX(), d.getY());
            }

            // Node centres are set one at a time above; the scaled map is then applied to the
            // whole graph.
            orthoGraph.applyNodeSizes(sizes);
        }
    }

    /**
     * Previous out-arc at the source. For the first arc it wraps around to the source's last
     * out-arc.
     */
    Arc findOpposite(Arc e) {
        Arc eopp = e.getPrevSource();
        if(eopp==null) {
            eopp = e.getSource().getLastOut();
        }
        return eopp;
    }
    Arc findReverse(Arc e) {
        Arc eopp = e.getPrevTarget();
        if(eopp==null) {
            eopp = e.getSource().getLastOut();
        }
        return eopp;
    }
    /**
     * Works only after reset has assigned orthoInfo.
     */
    Arc mirrorOf(Arc e) {
        return orthoInfo.mirror(e);
    }
}
