/*
 * Finds candidate guide lines for placing a group of nodes. For each pairing of a group node with
 * a node outside the group, the offset between their centres is applied to the group's centre. The
 * result is a horizontal line (shifted y) and a vertical line (shifted x) where the group would
 * line up with that node. Lines inside allLayouts are kept, spanning past the other nodes' bounds,
 * and scored by how far that node is from the pivot. They are returned sorted by
 * TreeNodeEntry.BY_POSITION.
 */
package mirira;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.SortedSet;
import java.util.TreeSet;

import app.graph.Node;
import app.graph.NodeIterator;
import app.layout2.LayoutGraph;
import app.layout2.LayoutUtil;
import app.layout2.NodeLayout;
import app.geom.Distance;
import app.geom.Rect;

class GuideLineFinder {
    static SortedSet findGuides(LayoutGraph layout, ClusterGroup group,
            Rect allLayouts, Distance pivot, boolean verticalLines,
            double margin) {
        SortedSet result = new TreeSet(TreeNodeEntry.BY_POSITION);
        Rectangle2D groupBounds = LayoutUtil.boundsOf(layout, group.newNodeCursor());
        Rectangle2D otherBounds = boundsExcluding(layout, group);
        // Deltas are deduplicated by value across all pairings, so the first pairing producing an
        // offset sets that line's score.
        HashSet checkedDeltaX = new HashSet();
        HashSet checkedDeltaY = new HashSet();
        // Example: other nodes start at x=100, spacing 0.5, group width 40, margin 10. Then minX =
        // 100 - 20 - 10 = 70; the other three bounds extend the same way.
        double minX = otherBounds.getMinX() - layout.getSpacing() * groupBounds.getWidth() - margin;
        double maxX = otherBounds.getMaxX() + layout.getSpacing() * groupBounds.getWidth() + margin;
        double minY = otherBounds.getMinY() - layout.getSpacing() * groupBounds.getHeight() - margin;
        double maxY = otherBounds.getMaxY() + layout.getSpacing() * groupBounds.getHeight() + margin;
        boolean isEmpty = true;
        NodeIterator threadA = group.newNodeCursor();
        while (threadA.hasNext()) {
            Node candidateNode = threadA.getFirst();
            NodeIterator threadB = layout.getNodes();
            while (threadB.hasNext()) {
                Node n = threadB.getFirst();
                if (!group.contains(n)) {
                    double deltaY = layout.getCenterY(n) - layout.getCenterY(candidateNode);
                    if (checkedDeltaY.add(new Double(deltaY))) {
                        // Example: group centre y=50, outside node at y=200, group node at y=80.
                        // deltaY is 120, giving posY 170, where that group node would line up with
                        // the outside node.
                        double posY = groupBounds.getCenterY() + deltaY;
                        if (posY >= allLayouts.getY()
                                && posY <= allLayouts.getY() + allLayouts.getHeight()) {
                            int score;
                            // With verticalLines set, horizontal lines are scored by vertical
                            // distance to the pivot only; otherwise by straight-line distance.
                            if (verticalLines) {
                                score = (int) Math.abs(layout.getCenterY(n) - pivot.getY());
                            } else
                                score = (int) Distance.distance(layout.getCenter(n), pivot);
                            // isEmpty tracks horizontal lines only; vertical lines never clear it.
                            isEmpty = false;
                            result.add(new TreeNodeEntry(new Distance(minX, posY), new Distance(maxX, posY), score));
                        }
                    }
                    double deltaX = layout.getCenterX(n) - layout.getCenterX(candidateNode);
                    if (checkedDeltaX.add(new Double(deltaX))) {
                        double posX = groupBounds.getCenterX() + deltaX;
                        if (posX >= allLayouts.getX() && posX <= allLayouts.getX() + allLayouts.getWidth()) {
                            // Vertical lines always use straight-line distance, whatever
                            // verticalLines is.
                            int score = (int) Distance.distance(layout.getCenter(n), pivot);
                            result.add(new TreeNodeEntry(new Distance(posX, minY), new Distance(posX, maxY), score));
                        }
                    }
                }
                threadB.next();
            }
            threadA.next();
        }
        // If no horizontal line fell inside allLayouts, one is added at its top edge so
        // vertical-line callers always get a candidate.
        if (isEmpty && verticalLines) {
            double posY = allLayouts.getLocation().getY();
            int score = (int) Math.abs(posY - pivot.getY());
            result.add(new TreeNodeEntry(new Distance(minX, posY), new Distance(maxX, posY), score));
        }
        return result;
    }

    /**
     * If every node is in the group, the start values are never replaced and the rectangle is not
     * meaningful.
     */
    private static Rectangle2D boundsExcluding(LayoutGraph layout,
            ClusterGroup group) {
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        NodeIterator iter = layout.getNodes();
        while (iter.hasNext()) {
            Node candidate = iter.getFirst();
            if (!group.contains(candidate)) {
                NodeLayout box = layout.getNodeBox(candidate);
                left = Math.min(left, box.getX());
                top = Math.min(top, box.getY());
                right = Math.max(right, box.getX() + box.getWidth());
                bottom = Math.max(bottom, box.getY() + box.getHeight());
            }
            iter.next();
        }
        return new Rectangle2D.Double(left, top, right - left, bottom - top);
    }
}
