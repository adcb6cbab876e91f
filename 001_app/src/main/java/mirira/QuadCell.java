/*
 * Works out, in grid cells of the given resolution, where a rectangle's center may go. insert
 * fills a free area inside region and a list of blocked areas around the rectangles already in
 * edges. isClear then tests candidate centers against both. getDepth caps a search at the smaller
 * of maxDistance in cells and the free area's diagonal.
 */
package mirira;

import app.geom.Distance;
import app.geom.Rect;
import app.graph.EdgeList;
import app.graph.PathIterator;

class QuadCell {
    Rect region;
    EdgeList edges = new EdgeList();
    boolean allowSpan;
    double maxDistance = Double.MAX_VALUE;
    boolean active = true;
    private EdgeList childRects = new EdgeList();
    private Rect freeArea;
    private int distanceLimit;
    boolean split;

    void insert(Rect rect, double resolution) {
        double dx = rect.getWidth() / 2.0;
        double dy = rect.getHeight() / 2.0;
        if (this.region != null) {
            if (rect.getWidth() <= this.region.getWidth() && rect.getHeight() <= this.region.getHeight()) {
                // Shrinks region by half the rectangle on each side. Region (0,0,100,60) with a
                // 20x10 rectangle gives (10,5,80,50), which at resolution 10 becomes cells
                // (1,1,7,4).
                Rect freePart = new Rect(this.region.getX() + dx, this.region.getY() + dy, this.region.getWidth() - rect.getWidth(), this.region.getHeight() - rect.getHeight());
                this.freeArea = cellRect(freePart, resolution, false);
            } else if (this.allowSpan && rect.getWidth() <= this.region.getWidth()) {
                // Too tall but allowed to span: centers are limited to a zero-height line at the
                // region's vertical middle.
                Rect freePart = new Rect(this.region.getX() + dx, this.region.getY() + this.region.getHeight() / 2.0, this.region.getWidth() - rect.getWidth(), 0.0);
                this.freeArea = cellRect(freePart, resolution, false);
            } else if (this.allowSpan && rect.getHeight() <= this.region.getHeight()) {
                // The rectangle is too wide but may span, so centers lie on a zero-width line at
                // the region's horizontal middle; cellRect still makes it one cell wide.
                Rect freePart = new Rect(this.region.getX() + this.region.getWidth() / 2.0, this.region.getY() + dy, 0.0, this.region.getHeight() - rect.getHeight());
                this.freeArea = cellRect(freePart, resolution, false);
            } else {
                this.freeArea = null;
            }
        }

        if (this.edges != null) {
            PathIterator ins = this.edges.newCursor();

            while(ins.hasCurrent()) {
                Rect exist = (Rect)ins.getCurrent();
                // Grows each existing rectangle by half the new one on every side, which covers
                // the centers at which the two would overlap. (30,30,10,10) with a 20x10 rectangle
                // becomes (20,25,30,20), cells (2,2,4,3) at resolution 10.
                Rect ext = new Rect(exist.getX() - dx, exist.getY() - dy, exist.getWidth() + rect.getWidth(), exist.getHeight() + rect.getHeight());
                this.childRects.add(cellRect(ext, resolution, true));
                ins.next();
            }
        }

        // The unlimited default maps to the largest int; otherwise the limit rounds up, so 25 at
        // resolution 10 gives 3.
        this.distanceLimit = (int)(this.maxDistance == Double.MAX_VALUE ? 2.147483647E9 : Math.ceil(this.maxDistance / resolution));
    }

    // Converts a rectangle to grid cells: expanded rectangles round outward, others inward.
    private static Rect cellRect(Rect rect, double resolution, boolean expand) {
        if (rect == null) {
            return null;
        } else {
            return expand ? new Rect((int)Math.floor(rect.x / resolution), (int)Math.floor(rect.y / resolution), (int)Math.ceil(rect.width / resolution) + 1, (int)Math.ceil(rect.height / resolution) + 1) : new Rect((int)Math.ceil(rect.x / resolution), (int)Math.ceil(rect.y / resolution), Math.max(1, (int)Math.floor(rect.width / resolution) - 1), Math.max(1, (int)Math.floor(rect.height / resolution) - 1));
        }
    }

    boolean isFull() {
        return this.region != null && this.freeArea == null;
    }

    int getDepth() {
        if (this.active && this.freeArea != null) {
            // This is the free area's diagonal in cells, rounded up: 7 by 4 gives ceil(8.06) = 9.
            int freeSpan = (int)Math.ceil(Math.sqrt(this.freeArea.getWidth() * this.freeArea.getWidth() + this.freeArea.getHeight() * this.freeArea.getHeight()));
            return Math.min(this.distanceLimit, freeSpan);
        } else {
            return this.distanceLimit;
        }
    }

    boolean isClear(Distance pos) {
        if (this.childRects != null) {
            PathIterator cls = this.childRects.newCursor();

            while(cls.hasCurrent()) {
                Rect curRegion = (Rect)cls.getCurrent();
                if (contains(curRegion, pos)) {
                    return false;
                }

                cls.next();
            }
        }

        // Blocked areas are checked first; with no active free area, any unblocked position
        // passes.
        if (this.active && this.freeArea != null) {
            return contains(this.freeArea, pos);
        } else {
            return true;
        }
    }

    private static boolean contains(Rect rect, Distance pos) {
        // Bounds are inclusive on all four sides, so a center on the edge of a blocked area counts
        // as blocked.
        return pos.x >= rect.x && pos.x - rect.x <= rect.width && pos.y >= rect.y && pos.y - rect.y <= rect.height;
    }
}
