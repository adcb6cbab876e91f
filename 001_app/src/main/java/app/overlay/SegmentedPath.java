/*
 * Stores a drawing path as an editable, doubly linked chain of segment nodes and presents it as a
 * java.awt.Shape. The chain runs from first to last along each node's before link, and after
 * points back. Appends go to the end, insert methods splice beside an anchor node, and removed or
 * cleared nodes go onto per-kind free lists that the node factories reuse. Counts of nodes,
 * curves, moves and closes change with each edit. Iterators apply the optional stored transform,
 * and hit tests and bounds are computed through java.awt.geom.Area.
 */
package app.overlay;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SegmentedPath implements Shape {
    private int size;
    private AbstractSegment first;
    private AbstractSegment last;
    /**
     * Counts quad and cubic nodes. getPathIterator with a flatness flattens only when this count
     * is positive, and clear compares it with size.
     */
    private int curveCount;
    private int moveCount;
    private int closeCount;
    /**
     * Starts at Long.MIN_VALUE and rises by one on each edit.
     */
    private long modCount = Long.MIN_VALUE;
    /**
     * Stacks of recycled nodes, chained through before. A cleared chain goes onto freeLineNodes as
     * a whole, and newLineNode later moves its curve nodes to the other two stacks.
     */
    private AbstractSegment freeLineNodes;
    private AbstractSegment freeQuadNodes;
    private AbstractSegment freeCubicNodes;
    private AffineTransform transform;
    /**
     * 0 is PathIterator.WIND_EVEN_ODD. The value is stored and passed to iterators without a
     * check.
     */
    private int windingRule = 0;
    static final boolean DEBUG = false;

    public SegmentedPath() {
        this((AffineTransform) null);
    }

    public Segment getFirstNode() {
        return this.first;
    }

    public Segment getLastNode() {
        return this.last;
    }

    /**
     * The transform is cloned, so later changes to the caller's transform do not affect this path.
     */
    public SegmentedPath(AffineTransform at) {
        if (at != null) {
            this.transform = (AffineTransform) at.clone();
        }

    }

    public SegmentedPath(PathIterator iterator) {
        this((AffineTransform) null);
        this.appendPath(iterator);
        // Resets the edit counter after the appends, so a freshly built path starts at the same
        // value as an empty one.
        this.modCount = Long.MIN_VALUE;
    }

    /**
     * Walks from last back through after links, skipping close nodes, to the nearest node with an
     * end point: a point's x, a quad's x2 or a cubic's x3. An empty path or one with only close
     * nodes gives 0.0. Example: move(1, 2), line(5, 6), close gives 5.
     */
    public double getCurrentX() {
        boolean debug = ConnectionEnd.DEBUG;
        AbstractSegment node = this.last;

        do {
            if (node == null) {
                return 0.0D;
            }

            if (node instanceof PointSegment) {
                return ((PointSegment) node).x;
            }

            if (node instanceof QuadSegment) {
                return ((QuadSegment) node).x2;
            }

            if (node instanceof CubicSegment) {
                return ((CubicSegment) node).x3;
            }

            node = node.after;
        } while (!debug);

        return 0.0D;
    }

    /**
     * Same walk as getCurrentX, returning y, y2 or y3.
     */
    public double getCurrentY() {
        boolean debug = ConnectionEnd.DEBUG;
        AbstractSegment node = this.last;

        do {
            if (node == null) {
                return 0.0D;
            }

            if (node instanceof PointSegment) {
                return ((PointSegment) node).y;
            }

            if (node instanceof QuadSegment) {
                return ((QuadSegment) node).y2;
            }

            if (node instanceof CubicSegment) {
                return ((CubicSegment) node).y3;
            }

            node = node.after;
        } while (!debug);

        return 0.0D;
    }

    /**
     * Copies each segment exactly as the iterator delivers it, with one six-slot array reused for
     * the coordinates. The iterator's winding rule is not taken over; this path keeps its own.
     */
    public void appendPath(PathIterator iterator) {
        boolean debug = ConnectionEnd.DEBUG;
        double[] coords = new double[6];

        while (!iterator.isDone()) {
            handled:
            {
                cubic:
                {
                    quad:
                    {
                        move:
                        {
                            // Each labelled break jumps past its block to the append for that
                            // kind. Code 0 reaches moveTo(x, y), which appends a type-0 node, and
                            // code 1 reaches lineTo(x, y), which appends a type-1 node.
                            switch (iterator.currentSegment(coords)) {
                                case 0:
                                    break move;
                                case 1:
                                    break;
                                // Quad segments fill four coordinates (control point, end point);
                                // cubic segments fill six.
                                case 2:
                                    break quad;
                                case 3:
                                    break cubic;
                                // Close segments carry no coordinates.
                                case 4:
                                    this.closePath();
                                    if (debug) {
                                        break;
                                    }
                                    break handled;
                                // Unknown codes append nothing, and the iterator still advances
                                // below.
                                default:
                                    break handled;
                            }

                            this.lineTo(coords[0], coords[1]);
                            if (!debug) {
                                break handled;
                            }
                        }

                        this.moveTo(coords[0], coords[1]);
                        if (!debug) {
                            break handled;
                        }
                    }

                    this.quadTo(coords[0], coords[1], coords[2], coords[3]);
                    if (!debug) {
                        break handled;
                    }
                }

                this.cubicTo(coords[0], coords[1], coords[2], coords[3], coords[4], coords[5]);
            }

            iterator.next();
            if (debug) {
                break;
            }
        }

    }

    public int size() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public boolean endsWithClose() {
        return this.last instanceof CloseSegment;
    }

    /**
     * Moves other's nodes into this path rather than copying them. Other is left empty with zeroed
     * counts, while its free lists and transform stay with it. An empty other changes nothing, not
     * even the edit counter.
     */
    public void append(SegmentedPath other) {
        if (other.size == 0) {
            return;
        }

        this.modCount += 1L;
        if (this.last != null) {
            this.last.before = other.first;
            if (ConnectionEnd.DEBUG) {
                this.first = other.first;
            }
        } else {
            this.first = other.first;
        }

        // Links other's first node back to this path's old last node, or to null when this path
        // was empty.
        other.first.after = this.last;
        this.last = other.last;
        other.last = null;
        other.first = null;
        this.size += other.size;
        this.curveCount += other.curveCount;
        this.moveCount += other.moveCount;
        this.closeCount += other.closeCount;
        other.curveCount = 0;
        other.moveCount = 0;
        other.closeCount = 0;
        other.size = 0;
    }

    /**
     * Places a move node directly after the anchor in path order, or at the head when anchor is
     * null, and counts it as a move.
     */
    public Segment insertMoveAfter(Segment anchor, double x, double y) {
        ++this.moveCount;
        PointSegment node = this.newLineNode();
        node.segmentType = 0;
        node.x = x;
        node.y = y;
        this.insertAfter(node, (AbstractSegment) anchor);
        return node;
    }

    /**
     * Places the line node directly ahead of the anchor in path order, not at the end; only a null
     * anchor makes this an append.
     */
    public Segment lineTo(double x, double y, Segment anchor) {
        PointSegment node = this.newLineNode();
        node.segmentType = 1;
        node.x = x;
        node.y = y;
        this.insertBefore(node, (AbstractSegment) anchor);
        return node;
    }

    public Segment moveTo(double x, double y, Segment anchor) {
        ++this.moveCount;
        PointSegment node = this.newLineNode();
        node.segmentType = 0;
        node.x = x;
        node.y = y;
        this.insertBefore(node, (AbstractSegment) anchor);
        return node;
    }

    public Segment insertLineAfter(Segment anchor, double x, double y) {
        PointSegment node = this.newLineNode();
        node.segmentType = 1;
        node.x = x;
        node.y = y;
        this.insertAfter(node, (AbstractSegment) anchor);
        return node;
    }

    /**
     * Curve inserts raise curveCount, so later flattening iterators take them into account.
     */
    public Segment insertQuadAfter(Segment anchor, double x1, double y1, double x2, double y2) {
        ++this.curveCount;
        QuadSegment node = this.newQuadNode();
        node.x1 = x1;
        node.y1 = y1;
        node.x2 = x2;
        node.y2 = y2;
        this.insertAfter(node, (AbstractSegment) anchor);
        return node;
    }

    public Segment insertCubicAfter(Segment anchor, double x1, double y1, double x2, double y2, double x3, double y3) {
        ++this.curveCount;
        CubicSegment node = this.newCubicNode();
        node.x1 = x1;
        node.y1 = y1;
        node.x2 = x2;
        node.y2 = y2;
        node.x3 = x3;
        node.y3 = y3;
        this.insertAfter(node, (AbstractSegment) anchor);
        return node;
    }

    /**
     * The Before variants take the anchor last and place the node directly ahead of it, appending
     * when the anchor is null.
     */
    public Segment insertQuadBefore(double x1, double y1, double x2, double y2, Segment anchor) {
        ++this.curveCount;
        QuadSegment node = this.newQuadNode();
        node.x1 = x1;
        node.y1 = y1;
        node.x2 = x2;
        node.y2 = y2;
        this.insertBefore(node, (AbstractSegment) anchor);
        return node;
    }

    public Segment insertCubicBefore(double x1, double y1, double x2, double y2, double x3, double y3, Segment anchor) {
        ++this.curveCount;
        CubicSegment node = this.newCubicNode();
        node.x1 = x1;
        node.y1 = y1;
        node.x2 = x2;
        node.y2 = y2;
        node.x3 = x3;
        node.y3 = y3;
        this.insertBefore(node, (AbstractSegment) anchor);
        return node;
    }

    // Appends a segment of type 0, which starts a new subpath.
    public Segment moveTo(double x, double y) {
        ++this.moveCount;
        PointSegment node = this.newLineNode();
        node.segmentType = 0;
        node.x = x;
        node.y = y;
        this.appendNode(node);
        return node;
    }

    // Appends a straight segment of type 1.
    public Segment lineTo(double x, double y) {
        PointSegment node = this.newLineNode();
        node.segmentType = 1;
        node.x = x;
        node.y = y;
        this.appendNode(node);
        return node;
    }

    /**
     * Close nodes are always created fresh and never reused.
     */
    public Segment closePath() {
        ++this.closeCount;
        CloseSegment node = new CloseSegment();
        this.appendNode(node);
        return node;
    }

    public Segment cubicTo(double x1, double y1, double x2, double y2, double x3, double y3) {
        CubicSegment node = this.newCubicNode();
        node.x1 = x1;
        node.y1 = y1;
        node.x2 = x2;
        node.y2 = y2;
        node.x3 = x3;
        node.y3 = y3;
        this.appendNode(node);
        ++this.curveCount;
        return node;
    }

    public Segment quadTo(double x1, double y1, double x2, double y2) {
        QuadSegment node = this.newQuadNode();
        node.x1 = x1;
        node.y1 = y1;
        node.x2 = x2;
        node.y2 = y2;
        this.appendNode(node);
        ++this.curveCount;
        return node;
    }

    /**
     * Pops the first PointSegment from freeLineNodes. Any nodes ahead of it, which can arrive
     * there through clear, are sorted out on the way: quads and cubics go to their own stacks and
     * close nodes are dropped. When no point node turns up, a new one is made. A reused node keeps
     * its old type and coordinates until the caller overwrites them. Example: a free list of quad,
     * close, line yields the line and moves the quad to freeQuadNodes.
     */
    private PointSegment newLineNode() {
        boolean debug = ConnectionEnd.DEBUG;
        if (this.freeLineNodes != null) {
            AbstractSegment head;
            while (true) {
                if (this.freeLineNodes != null) {
                    head = this.freeLineNodes;
                    if (debug) {
                        break;
                    }

                    // Nodes of other kinds are moved over to their own free lists.
                    if (!(head instanceof PointSegment)) {
                        AbstractSegment node = this.freeLineNodes;
                        this.freeLineNodes = this.freeLineNodes.before;
                        node.before = null;
                        node.after = null;
                        if (node instanceof QuadSegment) {
                            node.before = this.freeQuadNodes;
                            this.freeQuadNodes = node;
                            if (!debug) {
                                continue;
                            }
                        }

                        if (!(node instanceof CubicSegment)) {
                            continue;
                        }

                        node.before = this.freeCubicNodes;
                        this.freeCubicNodes = node;
                        if (!debug) {
                            continue;
                        }
                    }
                }

                head = this.freeLineNodes;
                break;
            }

            if (head != null) {
                PointSegment reused = (PointSegment) this.freeLineNodes;
                this.freeLineNodes = reused.before;
                reused.before = null;
                reused.after = null;
                return reused;
            }
        }

        return new PointSegment();
    }

    /**
     * Reuses the top of freeQuadNodes with both links cleared; the caller sets all four
     * coordinates.
     */
    private QuadSegment newQuadNode() {
        QuadSegment node;
        if (this.freeQuadNodes != null) {
            node = (QuadSegment) this.freeQuadNodes;
            this.freeQuadNodes = node.before;
            node.before = null;
            node.after = null;
            if (!ConnectionEnd.DEBUG) {
                return node;
            }
        }

        node = new QuadSegment();
        return node;
    }

    private CubicSegment newCubicNode() {
        CubicSegment node;
        if (this.freeCubicNodes != null) {
            node = (CubicSegment) this.freeCubicNodes;
            this.freeCubicNodes = node.before;
            node.before = null;
            node.after = null;
            if (!ConnectionEnd.DEBUG) {
                return node;
            }
        }

        node = new CubicSegment();
        return node;
    }

    /**
     * The segment must be a node of this path, because its removal adjusts this path's ends and
     * counts.
     */
    public void removeNode(Segment segment) {
        this.unlinkNode((AbstractSegment) segment);
    }

    /**
     * Splices the node out, moves first or last when the node sat at an end, then pushes it onto
     * the free stack of its kind and lowers the matching count. Close nodes are not kept. Example:
     * removing the only node sets first and last to null and size to 0.
     */
    private void unlinkNode(AbstractSegment node) {
        boolean debug = ConnectionEnd.DEBUG;
        // Neighbours are rewired only when both exist; an end node is handled by the first and
        // last checks below.
        if (node.after != null && node.before != null) {
            node.after.before = node.before;
            node.before.after = node.after;
        }

        if (node == this.first) {
            this.first = node.before;
            if (this.first != null) {
                this.first.after = null;
            }
        }

        if (node == this.last) {
            this.last = node.after;
            if (this.last != null) {
                this.last.before = null;
            }
        }

        --this.size;
        if (node instanceof PointSegment) {
            node.before = this.freeLineNodes;
            this.freeLineNodes = node;
            if (((PointSegment) node).getSegmentType() != 0) {
                ++this.modCount;
                return;
            }

            --this.moveCount;
            if (!debug) {
                ++this.modCount;
                return;
            }
        }

        if (node instanceof QuadSegment) {
            node.before = this.freeQuadNodes;
            this.freeQuadNodes = node;
            --this.curveCount;
            if (!debug) {
                ++this.modCount;
                return;
            }
        }

        if (node instanceof CubicSegment) {
            node.before = this.freeCubicNodes;
            this.freeCubicNodes = node;
            --this.curveCount;
            if (debug) {
                --this.closeCount;
            }
        } else {
            --this.closeCount;
        }

        ++this.modCount;
    }

    /**
     * When the chain holds any point node (size greater than curves plus closes), the whole chain
     * is handed to freeLineNodes in one step; a chain of only curves and closes is dropped.
     * Example: move, quad, close has size 3 > 1 + 1, so all three nodes go on the line stack, and
     * newLineNode sorts them later.
     */
    public void clear() {
        if (this.last == null) {
            return;
        }

        if (this.size > this.curveCount + this.closeCount) {
            // Hangs the old free stack behind last, so the chain starting at first now leads into
            // it.
            this.last.before = this.freeLineNodes;
            this.freeLineNodes = this.first;
        }

        ++this.modCount;
        this.last = null;
        this.first = null;
        this.size = 0;
        this.curveCount = this.closeCount = this.moveCount = 0;
    }

    /**
     * The new node takes the anchor's before slot, so it follows the anchor in path order. It
     * becomes last when the anchor was last.
     */
    private void insertAfter(AbstractSegment node, AbstractSegment anchor) {
        boolean debug = ConnectionEnd.DEBUG;
        ++this.modCount;
        // A null anchor puts the node at the head, ahead of the old first node; in an empty path
        // it also becomes last.
        if (anchor == null) {
            node.before = this.first;
            if (this.first != null) {
                this.first.after = node;
                if (debug) {
                    this.last = node;
                }
            } else {
                this.last = node;
            }

            this.first = node;
            if (!debug) {
                ++this.size;
                return;
            }
        }

        AbstractSegment next = anchor.before;
        anchor.before = node;

        node.after = anchor;
        node.before = next;

        if (next != null) {
            next.after = node;
            if (debug) {
                this.last = node;
            }
        } else {
            this.last = node;
        }

        ++this.size;
    }

    /**
     * The node goes between the anchor and its predecessor (anchor.after) and becomes first when
     * the anchor was first. A null anchor appends instead.
     */
    private void insertBefore(AbstractSegment node, AbstractSegment anchor) {
        boolean debug = ConnectionEnd.DEBUG;
        if (anchor == null) {
            this.appendNode(node);
            if (!debug) {
                return;
            }
        }

        ++this.modCount;
        AbstractSegment previous = anchor.after;
        anchor.after = node;

        node.before = anchor;
        node.after = previous;
        if (previous != null) {
            previous.before = node;
            if (debug) {
                this.first = node;
            }
        } else {
            this.first = node;
        }

        ++this.size;
    }

    /**
     * Clears before because the node becomes last. In an empty path the node becomes both first
     * and last, with size 1.
     */
    private void appendNode(AbstractSegment node) {
        ++this.modCount;
        node.before = null;
        if (this.last == null) {
            this.first = node;
            this.size = 1;
            if (ConnectionEnd.DEBUG) {
                ++this.size;
                this.last.before = node;
                node.after = this.last;
            }
        } else {
            ++this.size;
            this.last.before = node;
            node.after = this.last;
        }

        this.last = node;
    }

    public int getWindingRule() {
        return this.windingRule;
    }

    public void setWindingRule(int rule) {
        this.windingRule = rule;
    }

    public GeneralPath toGeneralPath(AffineTransform at) {
        // The node count plus two is only a starting capacity; the returned GeneralPath holds its
        // own coordinates and does not follow later edits.
        GeneralPath path = new GeneralPath(0, this.size() + 2);
        path.append(this.getPathIterator(at), false);
        return path;
    }

    public GeneralPath toGeneralPath() {
        return this.toGeneralPath((AffineTransform) null);
    }

    /**
     * With both transforms present, the combined transform applies the stored transform first and
     * then at, because preConcatenate puts at on the outside. With neither, the plain
     * SegmentIterator yields coordinates as stored.
     */
    public PathIterator getPathIterator(AffineTransform at) {
        if (at == null) {
            if (this.transform != null) {
                return new PathSegmentIterator(this.first, this.transform, this.windingRule);
            }

            return new SegmentIterator(this.first, this.windingRule);
        } else if (this.transform != null) {
            AffineTransform combined = (AffineTransform) this.transform.clone();
            combined.preConcatenate(at);
            return new PathSegmentIterator(this.first, combined, this.windingRule);
        } else {
            return new PathSegmentIterator(this.first, at, this.windingRule);
        }
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        // Only paths holding quads or cubics are wrapped for flattening; straight-line paths are
        // already flat.
        return this.curveCount > 0 ? new FlatteningPathIterator(this.getPathIterator(at), flatness) : this.getPathIterator(at);
    }

    public boolean contains(Rectangle2D rect) {
        return this.contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public boolean contains(Point2D point) {
        return this.contains(point.getX(), point.getY());
    }

    public boolean contains(double x, double y) {
        // Open subpaths count as closed, as the Area treats them.
        return (new Area(this)).contains(x, y);
    }

    public boolean contains(double x, double y, double width, double height) {
        return (new Area(this)).contains(x, y, width, height);
    }

    public Rectangle getBounds() {
        return this.getBounds2D().getBounds();
    }

    /**
     * Gives the bounds of the region the path encloses, not of its control points, so a path that
     * encloses nothing, such as a lone line, gives empty bounds. A new Area is built on every
     * call, as in contains and intersects, so the cost grows with the path.
     */
    public Rectangle2D getBounds2D() {
        Area area = new Area(this);
        Rectangle2D bounds;
        bounds = area.getBounds2D();

        return bounds;
    }

    public boolean intersects(Rectangle2D rect) {
        return this.intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
    }

    public boolean intersects(double x, double y, double width, double height) {
        return (new Area(this)).intersects(x, y, width, height);
    }

}
