package app.layout.tree;

import app.geom.DoubleRect;
import app.geom.Rect;
import app.graph.Node;
import app.layout2.GraphSource;
import app.layout2.LayoutGraph;

/**
 * Places the labels of one node beside it, one under the other, and widens the node's placement by
 * their boxes, so that the tree layouter keeps other subtrees clear of them.
 */
class LabelPlacer {
    private final Node node;
    private final LayoutGraph graph;

    LabelPlacer(Node node, LayoutGraph graph) {
        this.node = node;
        this.graph = graph;
    }

    /**
     * Puts the labels on the side {@code placement} of the node (a {@link NodePlacement} direction)
     * as the drawing shows it once the orientation stage has turned the layout (orientation 0 keeps
     * the layouter's frame); a side that the arc from the parent reaches ({@code inSide}) gives way
     * to the opposite one. The labels keep {@code spacingX} from the node
     * across a west or east side, {@code spacingY} across a north or south side and between each
     * other. Along the side they stand centered on the node (alignment 0), at its left or top end
     * ({@link SimpleTreeNodePlacer#ALIGN_LEFT}, {@link SimpleTreeNodePlacer#ALIGN_TOP}) or at its
     * right or bottom end.
     */
    void place(NodePlacement context, byte inSide, double spacingX, double spacingY,
               byte orientation, byte alignment, byte placement) {
        GraphSource[] labels = graph.getChildNodes(node);
        double width = 0, height = 0;
        int count = 0;
        for (int i = 0; i < labels.length; i++)
            if (labels[i].getLabelModel() != null) {
                Rect box = labels[i].getLabelBounds();
                width = Math.max(width, box.getWidth());
                height += (count++ > 0 ? spacingY : 0) + box.getHeight();
            }
        if (count == 0)
            return;
        byte side = toLayoutSide(placement, orientation);
        if (side == inSide)
            side = (byte) ((side + 2) & 3);
        double nx = graph.getNodeX(node), ny = graph.getNodeY(node);
        double nw = graph.getNodeWidth(node), nh = graph.getNodeHeight(node);
        boolean leading = alignment == SimpleTreeNodePlacer.ALIGN_LEFT || alignment == SimpleTreeNodePlacer.ALIGN_TOP;
        boolean trailing = alignment == SimpleTreeNodePlacer.ALIGN_RIGHT || alignment == SimpleTreeNodePlacer.ALIGN_BOTTOM;
        // the corner of the block of labels
        double x, y;
        if (side == NodePlacement.EAST || side == NodePlacement.WEST) {
            x = side == NodePlacement.EAST ? nx + nw + spacingX : nx - spacingX - width;
            y = leading ? ny : trailing ? ny + nh - height : ny + 0.5 * (nh - height);
        } else {
            y = side == NodePlacement.SOUTH ? ny + nh + spacingY : ny - spacingY - height;
            x = leading ? nx : trailing ? nx + nw - width : nx + 0.5 * (nw - width);
        }
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].getLabelModel() == null)
                continue;
            Rect box = labels[i].getLabelBounds();
            double lx = leading ? x : trailing ? x + width - box.getWidth() : x + 0.5 * (width - box.getWidth());
            DoubleRect model = new DoubleRect(labels[i].getLabelModel());
            model.moveBy(lx - box.getX(), y - box.getY());
            labels[i].setLabelModel(model);
            context.addBounds(lx, y, box.getWidth(), box.getHeight());
            y += box.getHeight() + spacingY;
        }
    }

    /**
     * The side of the layouter's frame that the orientation stage turns into the given side: its
     * orientation 1 swaps x and y, 2 mirrors y, 3 turns a quarter.
     */
    private static byte toLayoutSide(byte side, byte orientation) {
        switch (orientation) {
            case 1:
                return (byte) ((3 - side) & 3);
            case 2:
                return (byte) ((2 - side) & 3);
            case 3:
                return (byte) ((side + 3) & 3);
            default:
                return side;
        }
    }
}
