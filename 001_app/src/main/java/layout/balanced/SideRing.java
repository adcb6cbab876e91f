/*
 * Keeps twelve lanes around a rectangle, three per side. Side 0 spans the corners (x, y) to (x +
 * w, y), side 1 runs to (x + w, y + h), side 2 to (x, y + h) and side 3 back to (x, y). Each
 * per-side query maps a side number onto its three lanes and combines their cursors, gaps, extents
 * or item counts.
 */
package layout.balanced;

import app.graph.EdgeList;
import app.layout2.NodeLayout;

/**
 * Twelve port positions around a rectangle, three per side.
 */
public class SideRing {

    /**
     * Indexed as 3 * side + position, so lanes 0 to 2 belong to side 0 and lanes 9 to 11 to side
     * 3.
     */
    public Lane[] sides;

    public EdgeList segments;

    private double height;
    private double width;

    public SideRing(NodeLayout l) {
        this(l.getX(), l.getY(), l.getWidth(), l.getHeight());
    }

    public SideRing(double x, double y, double w, double h) {
        sides = new Lane[12];

        segments = new EdgeList();

        // The first two lanes of each side start at that side's first corner and the third at its
        // closing corner, the only lane of the side built with true.
        sides[0] = new Lane(x, y, 0, false);
        sides[1] = new Lane(x, y, 0, false);
        sides[2] = new Lane(x + w, y, 0, true);
        sides[3] = new Lane(x + w, y, 1, false);
        sides[4] = new Lane(x + w, y, 1, false);
        sides[5] = new Lane(x + w, y + h, 1, true);
        sides[6] = new Lane(x + w, y + h, 2, false);
        sides[7] = new Lane(x + w, y + h, 2, false);
        sides[8] = new Lane(x, y + h, 2, true);
        sides[9] = new Lane(x, y + h, 3, false);
        sides[10] = new Lane(x, y + h, 3, false);
        sides[11] = new Lane(x, y, 3, true);

        // Used only by sideLength; updateCorners moves the lane origins but leaves these two
        // values unchanged.
        width = w;
        height = h;
    }

    public void clearAll() {
        for (int i = 11; i >= 0; i--) {
            sides[i].reset();
        }
    }

    public void updateCorners(NodeLayout nl) {
        double x1 = nl.getX();
        double y1 = nl.getY();
        double x2 = x1 + nl.getWidth();
        double y2 = y1 + nl.getHeight();

        sides[0].originX = x1;
        sides[0].originY = y1;
        sides[1].originX = x1;
        sides[1].originY = y1;
        sides[2].originX = x2;
        sides[2].originY = y1;
        sides[3].originX = x2;
        sides[3].originY = y1;
        sides[4].originX = x2;
        sides[4].originY = y1;
        sides[5].originX = x2;
        sides[5].originY = y2;
        sides[6].originX = x2;
        sides[6].originY = y2;
        sides[7].originX = x2;
        sides[7].originY = y2;
        sides[8].originX = x1;
        sides[8].originY = y2;
        sides[9].originX = x1;
        sides[9].originY = y2;
        sides[10].originX = x1;
        sides[10].originY = y2;
        sides[11].originX = x1;
        sides[11].originY = y1;
    }

    public Lane sideStart(int j) {
        // The expression ((4 + j) & 3) wraps side numbers from -4 upward into 0 to 3, so
        // sideStart(-1) and sideStart(3) both return lane 9.
        return sides[((4 + j) & 3) * 3];
    }

    public Lane sideEnd(int j) {
        return sides[2 + ((4 + j) & 3) * 3];
    }

    public Lane sideMiddle(int j) {
        return sides[1 + ((4 + j) & 3) * 3];
    }

    public double sideLength(int j) {
        // Odd sides 1 and 3 are the vertical ones and report the height, while sides 0 and 2
        // report the width.
        return (((4 + j) & 3) & 1) == 1 ? height : width;
    }


    public double maxOffsetOnSide(int j) {
        j = ((4 + j) & 3) * 3;
        // The j++ arguments are evaluated left to right, so the three lanes k, k + 1 and k + 2 of
        // the side are read in order.
        return Math.max(sides[j++].cursor, Math.max(sides[j++].cursor, sides[j++].cursor));
    }

    public double maxExtentOnSide(int j) {
        j = ((4 + j) & 3) * 3;
        return Math.max(sides[j++].totalExtent(), Math.max(sides[j++].totalExtent(), sides[j++].totalExtent()));
    }

    public double maxLimitOnSide(int j) {
        j = ((4 + j) & 3) * 3;
        return Math.max(sides[j++].extent(), Math.max(sides[j++].extent(), sides[j++].extent()));
    }

    public double normalizeSide(int j) {
        int k = ((4 + j) & 3) * 3;
        // Aligns all three lanes to one cursor: the largest gap is added to the largest cursor.
        // For example, cursors 2, 5, 3 with gaps 1, 4, 0 give a = 4 and b = 9, and every lane's
        // cursor becomes 9.
        double a = Math.max(sides[k].gap, Math.max(sides[k + 1].gap, sides[k + 2].gap));
        double b = Math.max(sides[k].cursor + a, Math.max(sides[k + 1].cursor + a, sides[k + 2].cursor + a));

        sides[k++].setCursor(b);
        sides[k++].setCursor(b);
        sides[k++].setCursor(b);

        return b;
    }

    public int portCountOnSide(int j) {
        // Since + binds tighter than &, this is the same as ((4 + j) & 3) * 3 used by the other
        // side queries.
        j = (4 + j & 3) * 3;
        return sides[j++].items.size() + sides[j++].items.size() + sides[j++].items.size();
    }

}
