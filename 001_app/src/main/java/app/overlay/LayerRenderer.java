/*
 * Paints the arcs and nodes of an EditableValue into a Graphics2D: paint draws the primary feature
 * set and paintAll draws the secondary one with selection painters. Both widen the clip rectangle
 * by clipMargin on every side, then paintLayers iterates the chosen set, drops elements whose
 * bounds miss that rectangle, and hands the rest to a Painter picked by the layering flag and the
 * selection flag. In layered mode each run of elements with the same layer is bracketed by the
 * beginLayer and endLayer hooks. When user data is set, each element is tested and painted while
 * holding a lock on that object. paint can also fill a ClipRegion with arc paths and expose it
 * through a rendering hint, which findHint reads back.
 */
package app.overlay;

import app.graph.Arc;
import app.graph.ArcIterator;
import app.graph.Node;
import app.graph.group.GraphContext;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

public class LayerRenderer implements NodePainterListener {
    /**
     * Both states are built with this renderer as their argument; the primary set feeds paint and
     * the secondary set feeds paintAll.
     */
    private final LayerState primaryState;
    private final LayerState secondaryState;
    /**
     * Added on each side of the clip rectangle, so the default 10 grows a clip of width 100 to
     * 120.
     */
    private int clipMargin = 10;
    /**
     * When null, paint neither computes a region nor touches the CLIP_KEY rendering hint.
     */
    private ClipRegion renderHint;
    /**
     * A non-null value switches paintLayers to its locking loops and becomes the lock object for
     * every element.
     */
    private Object userData;

    public LayerRenderer() {
        this.primaryState = new LayerState(this);
        this.secondaryState = new LayerState(this);
    }

    public FeatureSet getPrimary() {
        return this.primaryState;
    }

    public FeatureSet getSecondary() {
        return this.secondaryState;
    }

    public boolean isPrimaryActive() {
        return this.primaryState.isActive();
    }

    public void setActive(boolean v) {
        this.primaryState.setEnabled(v);
        this.secondaryState.setEnabled(v);
    }

    public void setPrimaryActive(boolean v) {
        this.primaryState.setActive(v);
    }

    public boolean isPrimaryLoaded() {
        return this.primaryState.isLocked();
    }

    public ClipRegion getRenderHint() {
        return this.renderHint;
    }

    public void setRenderHint(ClipRegion hint) {
        this.renderHint = hint;
    }

    public void setLoaded(boolean v) {
        this.primaryState.setLocked(v);
        this.secondaryState.setLocked(v);
    }

    public boolean isPrimaryValid() {
        return this.primaryState.isStrict();
    }

    public void setDirty(boolean v) {
        this.primaryState.setInverted(v);
        this.secondaryState.setInverted(v);
    }

    public boolean isPrimaryReady() {
        return this.primaryState.isInverted();
    }

    public void setClipMargin(int v) {
        this.clipMargin = v;
    }

    public int getClipMargin() {
        return this.clipMargin;
    }

    public void setSecondaryActive(boolean v) {
        this.secondaryState.setStrict(v);
    }

    public boolean isSecondaryActive() {
        return this.secondaryState.isEnabled();
    }

    public void paint(Graphics2D graphics, EditableValue editableValue) {
        Object originalHint = null;
        Rectangle rectangle = graphics.getClipBounds();

        // With no clip on the graphics, the whole bounds of the value are used as the area to
        // paint.
        if(rectangle == null) {
            rectangle = editableValue.getBounds();
        }

        // Example with margin 10: clip (0,0,100,50) becomes (-10,-10,120,70).
        rectangle.x -= this.clipMargin;
        rectangle.y -= this.clipMargin;
        rectangle.width += 2 * this.clipMargin;
        rectangle.height += this.clipMargin * 2;

        ClipRegion renderHint = this.renderHint;

        if(renderHint != null) {
            applyRenderHint(renderHint, editableValue, rectangle);
            originalHint = graphics.getRenderingHint(ViewRenderHints.CLIP_KEY);
            // The holder pairs the value with the region so findHint can check that a connector
            // belongs to the same graph.
            graphics.setRenderingHint(ViewRenderHints.CLIP_KEY, new HintHolder(editableValue, renderHint));
        }

        // false selects the primary set and the non-selection painters.
        paintLayers(editableValue, graphics, rectangle, false);

        if(renderHint != null) {
            graphics.setRenderingHint(ViewRenderHints.CLIP_KEY, originalHint);
        }
    }

    private void paintLayers(final EditableValue v,
                             final Graphics2D g, final Rectangle clipRectangle,
                             final boolean considerSelection) {
        int previousLayer;

        FeatureSet fs;

        if(considerSelection) {
            fs = getSecondary();
        } else {
            fs = getPrimary();
        }

        // The primary state's active flag decides layered painting for both the normal and the
        // selection pass.
        if(isPrimaryActive()) {
            Painter painter;

            if(considerSelection) {
                painter = new LayeredSelectPainter(this, null);
            } else {
                painter = new LayeredPainter(this);
            }

            if(!hasUserData()) {
                // -1 means no layer is open yet; endLayer is only called once a real layer has
                // been begun.
                previousLayer = -1;

                for(Iterator I = fs.iterate(v, 3); I.hasNext(); ) {
                    Object obj = I.next();
                    ConnectionEnd connectionEnd;

                    if(obj instanceof Arc) {
                        Arc arc = (Arc)obj;
                        ConnectorBase connectorBase = v.getConnector(arc);

                        if(!intersectsSprite(connectorBase, clipRectangle)) {
                            continue;
                        }

                        int actualLayer = getLayer(v, arc);

                        if(actualLayer != previousLayer) {
                            if(previousLayer > -1) {
                                endLayer(g, previousLayer, considerSelection);
                            }

                            beginLayer(g, actualLayer, considerSelection);
                        }

                        // Arcs go to the painter's paintNode with their connector; nodes go to
                        // paintEdge below.
                        painter.paintNode(g, actualLayer, connectorBase);
                        previousLayer = actualLayer;
                    } else if(obj instanceof Node) {
                        Node n = (Node)obj;
                        connectionEnd = v.getConnectionEnd(n);

                        if(intersectsShape(connectionEnd, clipRectangle)) {
                            // The old layer is saved before previousLayer is overwritten, so the
                            // change test and endLayer still use the layer that was open.
                            int pli = previousLayer;
                            previousLayer = getLayer(v, n);

                            if(previousLayer != pli) {
                                if(pli > -1) {
                                    endLayer(g, pli, considerSelection);
                                }

                                beginLayer(g, previousLayer, considerSelection);
                            }

                            painter.paintEdge(g, previousLayer, connectionEnd);
                        }
                    }
                }

                // Closes the layer left open by the last painted element, if any element was
                // painted.
                if(previousLayer > -1) {
                    endLayer(g, previousLayer, considerSelection);
                }

                // Returning here keeps the locking loop below from painting everything a second
                // time.
                return;
            }

            previousLayer = -1;

            for(Iterator I = fs.iterate(v, 3); I.hasNext(); ) {
                Object obj = I.next();
                ConnectionEnd connectionEnd;

                if(obj instanceof Arc) {
                    Arc arc = (Arc)obj;
                    ConnectorBase connectorBase = v.getConnector(arc);

                    // The clip test, layer lookup and paint all run under the lock; a skipped arc
                    // leaves previousLayer unchanged, and continue releases the lock as it leaves
                    // the block.
                    synchronized(this.getSyncLock(arc)) {
                        if(!intersectsSprite(connectorBase, clipRectangle)) {
                            continue;
                        }

                        int actualLayer = getLayer(v, arc);

                        if(actualLayer != previousLayer) {
                            if(previousLayer > -1) {
                                endLayer(g, previousLayer, considerSelection);
                            }

                            beginLayer(g, actualLayer, considerSelection);
                        }

                        painter.paintNode(g, actualLayer, connectorBase);
                        previousLayer = actualLayer;
                    }
                } else if(obj instanceof Node) {
                    Node n = (Node)obj;
                    connectionEnd = v.getConnectionEnd(n);

                    synchronized(this.getSyncLock(n)) {
                        if(intersectsShape(connectionEnd, clipRectangle)) {
                            int pli = previousLayer;
                            previousLayer = getLayer(v, n);

                            if(previousLayer != pli) {
                                if(pli > -1) {
                                    endLayer(g, pli, considerSelection);
                                }

                                beginLayer(g, previousLayer, considerSelection);
                            }

                            painter.paintEdge(g, previousLayer, connectionEnd);
                        }
                    }
                }
            }

            if(previousLayer > -1) {
                endLayer(g, previousLayer, considerSelection);
            }

            return;
        }

        // without layers everything is painted with layer -1
        Painter painter;

        if(considerSelection) {
            painter = new SelectPainter(this);
        } else {
            painter = new DirectPainter(this);
        }

        // Without layers no beginLayer or endLayer calls are made, only the clip test and the
        // paint.
        if(!hasUserData()) {
            for(Iterator I = fs.iterate(v, 3); I.hasNext(); ) {
                Object obj = I.next();

                if(obj instanceof Arc) {
                    ConnectorBase connectorBase = v.getConnector((Arc)obj);

                    if(intersectsSprite(connectorBase, clipRectangle)) {
                        painter.paintNode(g, -1, connectorBase);
                    }
                } else if(obj instanceof Node) {
                    ConnectionEnd connectionEnd = v.getConnectionEnd((Node)obj);

                    if(intersectsShape(connectionEnd, clipRectangle)) {
                        painter.paintEdge(g, -1, connectionEnd);
                    }
                }
            }

            return;
        }

        // Same flat pass as above, but each element is tested and painted while holding its sync
        // lock.
        for(Iterator I = fs.iterate(v, 3); I.hasNext(); ) {
            Object obj = I.next();

            if(obj instanceof Arc) {
                Arc arc = (Arc)obj;
                ConnectorBase connectorBase = v.getConnector(arc);

                synchronized(this.getSyncLock(arc)) {
                    if(intersectsSprite(connectorBase, clipRectangle)) {
                        painter.paintNode(g, -1, connectorBase);
                    }
                }
            } else if(obj instanceof Node) {
                Node n = (Node)obj;
                ConnectionEnd connectionEnd = v.getConnectionEnd(n);

                synchronized(this.getSyncLock(n)) {
                    if(intersectsShape(connectionEnd, clipRectangle)) {
                        painter.paintEdge(g, -1, connectionEnd);
                    }
                }
            }
        }
    }

    /**
     * Empty hook for subclasses, called before the first element of each run of one layer.
     */
    protected void beginLayer(Graphics2D g, int layer,
                              boolean considerSelection) {
    }

    /**
     * Empty hook matching beginLayer, called when the layer changes and after the last element.
     */
    protected void endLayer(Graphics2D g, int layerValue,
                            boolean considerSelection) {
    }

    /**
     * The layer argument is ignored; drawing goes straight to paintShape.
     */
    protected void drawShape(Graphics2D g,
                             int layer, ConnectionEnd connectionEnd) {
        paintShape(g, connectionEnd);
    }

    protected void drawSprite(Graphics2D g,
                              int layer, ConnectorBase connectorBase) {
        paintSprite(g, connectorBase);
    }

    /**
     * Sloppy variants route to paintSloppy instead of paint.
     */
    protected void drawShapeSloppy(Graphics2D g,
                                   int layerValue, ConnectionEnd connectionEnd) {
        paintShapeSloppy(g, connectionEnd);
    }

    protected void drawSpriteSloppy(Graphics2D g, int layer,
                                    ConnectorBase connectorBase) {
        paintSpriteSloppy(g, connectorBase);
    }

    /**
     * An arc takes the deeper of its endpoints, for example source layer 1 and target 3 give 3.
     */
    protected int getLayer(final EditableValue v, final Arc arc) {
        return Math.max(this.getLayer(v, arc.getSource()),
                        this.getLayer(v, arc.getTarget()));
    }

    /**
     * Walks up the parents of the node and counts the steps until a parent
     * lies in another container than its child.
     */
    protected int getLayer(final EditableValue v, final Node n) {
        // Without a graph context every node is layer 0.
        int ret = 0;
        GraphContext gc = v.getGraphContext();

        if(gc != null) {
            Node node = n;

            while(node != null) {
                Node parent = gc.getParent(node);

                // Example: a node whose parent lies in another graph returns 0, while a node with
                // no parent ends with 1, because the counter is incremented before the loop sees
                // the null parent.
                if(parent != null && parent.getGraph() != node.getGraph()) {
                    return ret;
                }

                node = parent;
                ++ret;
            }
        }

        return ret;
    }

    protected void applyRenderHint(ClipRegion region,
                                   EditableValue v, Rectangle2D clipRectangle) {
        // The previous region contents are discarded before new bounds and paths are set.
        region.clear();
        double clipMargin = this.clipMargin;
        // The rectangle passed from paint is already widened, so the margin is added twice here:
        // with margin 10, clip (100,50,200,80) becomes (90,40,220,100) in paint and
        // (80,30,240,120) in the region.
        region.setBounds(clipRectangle.getMinX() - clipMargin,
                         clipRectangle.getMinY() - clipMargin,
                         clipRectangle.getWidth() + 2 * clipMargin,
                         clipRectangle.getHeight() + 2 * clipMargin);

        // An empty area after setting bounds means no arc can cross the clip, so the arc scan is
        // skipped.
        if(region.getBounds().isEmpty()) {
            return;
        }

        // Every arc of the value is scanned, not only those in the feature set, and each is tested
        // against the rectangle rather than the region bounds.
        ArcIterator ai = v.arcs();

        while(ai.hasCurrent()) {
            Arc a = ai.current();
            ConnectorBase cb = v.getConnector(a);

            if(intersectsSprite(cb, clipRectangle)) {
                region.setPath(cb.getPath().getPathIterator(null));
            }

            // Advancing after each arc, including those outside the clip, keeps the loop moving
            // toward its end.
            ai.advance();
        }
    }

    public void onPaint(Graphics2D graphics, EditableValue graph) {
        paint(graphics, graph);
    }

    public void onPaintSelection(Graphics2D graphics, EditableValue graph) {
        // Selection painting uses paintAll, which sets no rendering hint.
        paintAll(graphics, graph);
    }

    public void paintAll(final Graphics2D g, final EditableValue v) {
        Rectangle clipRect = g.getClipBounds();

        if(clipRect == null) {
            clipRect = v.getBounds();
        }

        clipRect.x -= this.clipMargin;
        clipRect.y -= this.clipMargin;
        clipRect.width += 2 * this.clipMargin;
        clipRect.height += this.clipMargin * 2;
        // true selects the secondary set and the selection painters.
        this.paintLayers(v, g, clipRect, true);
    }

    /**
     * Returns the clip region stored in the graphics' rendering hint when it
     * belongs to the same owner as the given connector.
     */
    public static ClipRegion findHint(ConnectorBase connectorBase,
                                      Graphics2D graphics) {
        // A missing connector or edge yields no region.
        if(connectorBase == null || connectorBase.getEdge() == null) {
            return null;
        }

        HintHolder holder =
            (HintHolder)graphics.getRenderingHint(ViewRenderHints.CLIP_KEY);

        if(holder == null) {
            return null;
        }

        // The stored value is compared by reference with the edge's graph, so a region produced
        // for a different graph is not returned.
        if(holder.getNode() == connectorBase.getEdge().getGraph()) {
            return holder.getInfo();
        }

        return null;
    }

    public void setSecondaryLoaded(boolean v) {
        this.secondaryState.setActive(v);
    }

    public boolean isSecondaryLoaded() {
        return this.secondaryState.isLocked();
    }

    protected boolean intersectsShape(ConnectionEnd connectionEnd,
                                      Rectangle2D clipRectangle) {
        // The box is shared scratch space from ScratchPool, so it is reset to a negative size,
        // which Rectangle2D treats as empty, before calcBounds fills it.
        Rectangle2D.Double bounds = ScratchPool.current().box;
        bounds.width = bounds.height = -1d;
        connectionEnd.calcBounds(bounds);
        return bounds.intersects(clipRectangle.getX(), clipRectangle.getY(),
                                 clipRectangle.getWidth(), clipRectangle.getHeight());
    }

    /**
     * Arcs are tested with the connector's own intersection test, not its bounding box.
     */
    protected boolean intersectsSprite(ConnectorBase c, Rectangle2D r) {
        return c.intersects(r);
    }

    public Object getUserData() {
        return this.userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Chooses between the locking and non-locking loops in paintLayers.
     */
    protected boolean hasUserData() {
        return this.getUserData() != null;
    }

    protected void paintShape(Graphics2D g, ConnectionEnd c) {
        c.paint(g);
    }

    protected void paintSprite(Graphics2D g, ConnectorBase c) {
        c.paint(g);
    }

    protected void paintShapeSloppy(Graphics2D g, ConnectionEnd c) {
        c.paintSloppy(g);
    }

    protected void paintSpriteSloppy(Graphics2D g, ConnectorBase c) {
        c.paintSloppy(g);
    }

    // Painting locks on the user data if set, otherwise on the element itself.
    protected Object getSyncLock(Arc a) {
        Object ud = this.getUserData();
        return ud == null ? a : ud;
    }

    /**
     * With user data set, arcs and nodes all share that one lock; otherwise each node is its own
     * lock.
     */
    protected Object getSyncLock(Node n) {
        Object ud = this.getUserData();
        return ud == null ? n : ud;
    }
}
