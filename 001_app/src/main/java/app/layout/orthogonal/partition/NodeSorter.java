package app.layout.orthogonal.partition;

import java.util.Comparator;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Attributes;
import app.graph.CapacityMap;
import app.graph.IntMap;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.sweep.LayoutContext;
import app.sweep.PortSide;
import app.sweep.ProcessingStep;
import layout.orthogonal.flow.FlowSolver;
import layout.orthogonal.flow.SweepLine;

/**
 * The orthogonalization step of the orthogonal layout of directed graphs: the shapes with the
 * fewest bends ({@link SweepLine}, with the given flow solver), turned as a whole by the quarter
 * turns that let the most upward arcs (type 1 of the edge chain) leave their source upwards
 * (north); ties keep the smaller turn. The other settings are kept for the steps that read them.
 */
public class NodeSorter implements ProcessingStep {
    private LayoutContext context;
    private boolean useContext;
    private EdgeChainLayout chain;
    private CapacityMap edgeMarks;
    private boolean compacted;
    private Attributes edgeFlags;
    private IntMap sizes;
    private CapacityMap faceMarks;
    private OrthogonalEmbedding planarInfo;
    private FlowSolver nodeLayout;
    private int bends;

    public void setUseContext(boolean useContext) {
        this.useContext = useContext;
    }

    public void setChain(EdgeChainLayout chain) {
        this.chain = chain;
    }

    public void setEdgeMarks(CapacityMap edgeMarks) {
        this.edgeMarks = edgeMarks;
    }

    public void setCompacted(boolean compacted) {
        this.compacted = compacted;
    }

    public void setEdgeFlags(Attributes edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public void setSizes(IntMap sizes) {
        this.sizes = sizes;
    }

    public void setFaceMarks(CapacityMap faceMarks) {
        this.faceMarks = faceMarks;
    }

    public void setPlanarInfo(OrthogonalEmbedding planarInfo) {
        this.planarInfo = planarInfo;
    }

    public void setNodeLayout(FlowSolver nodeLayout) {
        this.nodeLayout = nodeLayout;
    }

    public void applyTo(LayoutContext ctx) {
        context = ctx;
    }

    public int count() {
        return bends;
    }

    /**
     * An order of arcs as the list gives it (arcs not in it first).
     */
    public Comparator edgeOrder(NodeList sortedEdges) {
        return new EdgeIndexComparator(this, sortedEdges);
    }

    public void reset() {
        SweepLine orthogonalizer = new SweepLine();
        if (nodeLayout != null)
            orthogonalizer.setSupport(nodeLayout);
        orthogonalizer.applyTo(context);
        orthogonalizer.reset();
        bends = orthogonalizer.count();
        if (chain == null)
            return;
        int best = 0, bestCount = -1;
        for (int turn = 0; turn < 4; turn++) {
            int up = 0;
            for (ArcIterator c = context.getGraph().arcs(); c.hasCurrent(); c.next()) {
                Arc a = c.getNode();
                PortSide side = context.getSide(a);
                if (side != null && chain.getEdgeType(a) == 1
                        && PortSide.fromIndex(side.getIndex() + turn).matches(PortSide.NORTH))
                    up++;
            }
            if (up > bestCount) {
                bestCount = up;
                best = turn;
            }
        }
        if (best == 0)
            return;
        java.util.Set done = new java.util.HashSet();
        java.util.List all = new java.util.ArrayList();
        for (ArcIterator c = context.getGraph().arcs(); c.hasCurrent(); c.next())
            all.add(c.getNode());
        for (int i = 0; i < all.size(); i++) {
            Arc a = (Arc) all.get(i);
            if (!done.add(a))
                continue;
            done.add(context.getTwin(a));
            String label = context.getLabel(a);
            StringBuilder turned = new StringBuilder();
            for (int k = 0; k < label.length(); k++)
                turned.append(PortSide.fromIndex(PortSide.of(label.charAt(k)).getIndex() + best).getLetter());
            context.setEdgeLabel(a, turned.toString());
        }
    }
}
