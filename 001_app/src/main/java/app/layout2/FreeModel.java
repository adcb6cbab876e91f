/*
 * Places a label at a free offset from its owner's layout box, converting between label rectangles
 * and stored PointValue offsets.
 */
package app.layout2;

import app.geom.Bounds;
import app.geom.DoubleRect;
import app.graph.EdgeList;

/**
 * Label model that stores a label's position as a free offset relative to
 * the layout box of its owner.
 */
public class FreeModel implements LabelModel {
	
    public Object createInitialValue() {
        return new PointValue(-20, -20);
    }

    public DoubleRect createLabelBounds(Bounds labelSize, NodeLayout nodeBounds, Object labelBounds) {
        PointValue v = (PointValue) labelBounds;
        double h = labelSize.getHeight();
        // Example: v.x=5, v.offset=0, height 10 and owner x 100 give 105; v.y=8, v.weight=-1 and
        // owner y 50 give 68.
        DoubleRect labelBox = new DoubleRect(v.x - h * v.offset + nodeBounds.getX(), v.y - h * v.weight
                + nodeBounds.getY(), labelSize.getWidth(), h, v.offset, v.weight);
        return labelBox;
    }
    
    /**
     * Offers exactly one candidate, built from the rectangle that forNode.getLabelModel returns.
     */
    public EdgeList createLabelList(GraphSource forNode, NodeLayout labelBounds) {
        EdgeList edgeList = new EdgeList();
        edgeList.add(new NodePorts(forNode.getLabelModel(), forNode.getUserData(), forNode, false));
        return edgeList;
    }
    
    public Object toLabelValue(DoubleRect labelBox, NodeLayout nodeBounds) {
        try {
            if (LayoutUtil.isInvalid(labelBox))
                throw new IllegalArgumentException("Invalid label bounds: " + labelBox);

        } catch (IllegalArgumentException e) {

            throw e;
        }
        double w = labelBox.getUpX();
        double h = labelBox.getUpY();
        double v = labelBox.getHeight();
        // Example: anchor (105,68), height 10, up (0,-1) and owner at (100,50) give (5,8).
        return new PointValue(labelBox.getAnchorX() + v * w - nodeBounds.getX(), labelBox.getAnchorY() + v * h - nodeBounds.getY(), w, h);
    }
}
