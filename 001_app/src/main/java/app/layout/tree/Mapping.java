package app.layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.Node;
import app.layout2.LayoutGraph;

/**
 * The layered strategy: all nodes of the subtree handled by strategies of one key stand in layers
 * by their depth, across the subtrees, so that nodes of equal depth line up. A layer is as deep as
 * its deepest node; the layer spacing lies between layers; within its layer a node stands at the
 * vertical alignment (0 its top on the layer's line, 1 its bottom). The children of a node stand
 * side by side against the outline of the ones before, the root aligned by the placement; the arcs
 * run orthogonally through the middle between the layers (level 1) or straight (level 0).
 */
public class Mapping extends LayoutFlags {
    /** graph attribute: node to the {@link StackLevel} it stands in, while a layout runs */
    static final Object layerKey = "app.layout.tree.Mapping.layerKey";
    /** the key of the strategies without a key of their own */
    private static final Object DEFAULT_KEY = "app.layout.tree.Mapping.DEFAULT_KEY";

    PlacementStrategy placement = PlacementStrategy.ALIGN_CENTER;
    private final Object key;
    private int level = 1;
    private double layerSpacing = 20;
    private double verticalAlignment = 0.5;

    public Mapping() {
        this(Matrix2D.IDENTITY, DEFAULT_KEY);
    }

    /**
     * Strategies of the same key share their layers.
     */
    public Mapping(Matrix2D transform, Object key) {
        super(transform);
        this.key = key == null ? DEFAULT_KEY : key;
    }

    public Object getKey() {
        return key;
    }

    public PlacementStrategy getPlacement() {
        return placement;
    }

    public void setPlacement(PlacementStrategy placement) {
        if (placement == null)
            throw new IllegalArgumentException("placement must not be null");
        this.placement = placement;
    }

    public int getLevel() {
        return level;
    }

    /**
     * How the arcs run: 0 straight, 1 orthogonal through the middle between the layers.
     */
    public void setLevel(int level) {
        if (level != 0 && level != 1)
            throw new IllegalArgumentException("Unknown level " + level);
        this.level = level;
    }

    /**
     * The space between two layers.
     */
    static double getLayerSize(Mapping owner) {
        return owner.layerSpacing;
    }

    /**
     * Where in its height a node meets its layer's line.
     */
    static double getLayerGap(Mapping owner) {
        return owner.verticalAlignment;
    }

    /**
     * The topmost node of a run of strategies of this key builds the layers of the run.
     */
    public LayoutStage createChildPlacer(BaseTreeLayouter layouter, LayoutGraph graph, Node root) {
        Arc in = root.getFirstIn();
        if (in != null) {
            LayoutStrategy parent = layouter.getStrategy(in.getSource());
            if (parent instanceof Mapping && key.equals(((Mapping) parent).getKey()))
                return null;
        }
        PlacementVisitor visitor = new PlacementVisitor(this, layouter, graph, root);
        visitor.setSpacing(spacing);
        return visitor;
    }

    protected byte sideOf(Node n) {
        return 0;
    }

    /**
     * The root on its layer's line, the children on the next layer's, side by side.
     */
    protected SubtreeResult placeNode(Node root, byte parentSide) {
        Attributes levels = layoutContext.getAttribute(layerKey);
        StackLevel rootLevel = levels == null ? null : (StackLevel) levels.get(root);
        if (rootLevel == null)
            return placeBelow(root, parentSide, true, layerSpacing, 0, placement, level == 1);
        SubtreeResult rootShape = sourceRoute(root);
        double rootLine = rootLevel.getParent().getLine(rootLevel.getLevel());
        Rectangle2D nb = rootShape.getNodeBounds();
        rootShape.move(0, rootLine - (nb.getMinY() + nb.getHeight() * verticalAlignment));
        if (root.getOutDegree() > 0) {
            double childLine = rootLevel.getParent().getLine(rootLevel.getLevel() + 1);
            List shapes = new ArrayList();
            for (Arc a = root.getFirstOut(); a != null; a = a.nextOut()) {
                SubtreeResult st = registerRoute(a.getTarget());
                Rectangle2D cb = st.getNodeBounds();
                st.move(0, childLine - (cb.getMinY() + cb.getHeight() * verticalAlignment));
                shapes.add(st);
            }
            placeSideBySide(shapes, true);
            placement.place(rootShape, shapes, spacing);
            // the bus in the middle of the space between the two layers
            routeThroughBus(root, rootShape, shapes, rootLine + rootLevel.getAfter() + rootLevel.getSize() / 2, level == 1);
        }
        if (root.getInDegree() > 0 && parentSide >= 0)
            DefaultPlacer.leadTo(rootShape.getPlacement(), layoutContext, root, rootShape.toDrawing(parentSide), layerSpacing / 2);
        return rootShape;
    }
}
