/*
 * Paints the arcs and nodes of an EditableValue that fall inside the current clip, walking them in
 * the order given by a FeatureSet. onPaint and onPaintSelection differ only in the StrategyPainter
 * they pass to paintWith, and that painter supplies both the FeatureSet and the paint call for
 * each element. Each element is tested against the clip before it is painted, so elements outside
 * it are skipped. When user data is set, each element is painted while holding the monitor chosen
 * by regionLock or itemLock.
 */
package app.overlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import app.graph.Arc;
import app.graph.Node;

public class ClippingLayerRenderer
    implements NodePainterListener
{

    /**
     * The setters reject null with IllegalArgumentException, but the two-argument constructor
     * stores whatever it is given.
     */
    private FeatureSet primaryStrategy;
    private FeatureSet secondaryStrategy;
    private Object userData;

    public ClippingLayerRenderer()
    {
        this(new EdgeDirection(), new EdgeDirection());
    }

    public ClippingLayerRenderer(FeatureSet primary, FeatureSet secondary)
    {
        primaryStrategy = primary;
        secondaryStrategy = secondary;
    }

    public FeatureSet getPrimaryStrategy()
    {
        return primaryStrategy;
    }

    public void setPrimaryStrategy(FeatureSet strategy)
    {
    	try{
        if(strategy == null)
            throw new IllegalArgumentException("null");
        }
        catch(IllegalArgumentException iae){
        	throw iae;
        }
        primaryStrategy = strategy;
    }

    public FeatureSet getSecondaryStrategy()
    {
        return secondaryStrategy;
    }

    public void setSecondaryStrategy(FeatureSet strategy)
    {
    	try{
        if(strategy == null)
            throw new IllegalArgumentException("null");
    		}
    	catch(IllegalArgumentException iae){
    		throw iae;
    	}
        secondaryStrategy = strategy;
    }

    public void onPaint(Graphics2D graphics, EditableValue source)
    {
        paintWith(graphics, source, new PainterDelegate(this, null));
    }

    public void onPaintSelection(Graphics2D graphics, EditableValue source)
    {
        paintWith(graphics, source, new PaintAdapter(this, null));
    }

/**
 * Graphics2D returns a null clip when none is set, so the source's bounds are used instead. The
 * strategy is created once for each paint.
 */
private void paintWith(Graphics2D graphics, EditableValue source, StrategyPainter painter)
    {
        Rectangle rectangle = graphics.getClipBounds();
        if(rectangle == null) {
        	rectangle = source.bounds();
        }
        FeatureSet strategy = painter.createStrategy();
        Iterator iterator;
        Object item;
        if(!hasUserData())
        {
            // Mode 3 is passed to the strategy unchanged. An Arc item is always followed by
            // continue, so the Node test below runs only for items that are not arcs.
            iterator = strategy.iterate(source, 3);
            do
            {
                if(!iterator.hasNext())
                    break;
                item = iterator.next();
                if(item instanceof Arc)
                {
                    ConnectorBase connector = source.regionOf((Arc)item);
                    {
                    if(intersectsRegion(connector, rectangle))
                    	painter.paintRegion(graphics, connector);
                    	continue;
                    }
                }
                if(item instanceof Node)
                {
                    ConnectionEnd end = source.itemOf((Node)item);
                    if(intersectsItem(end, rectangle))
                        painter.paintItem(graphics, end);
                }
            } while(true);
            return;
        }
        // With user data set, all elements are painted under that shared lock.
        iterator = strategy.iterate(source, 3);
        do
        {
            if(!iterator.hasNext())
                break;
            item = iterator.next();
            if(item instanceof Arc)
            {
                Arc arc = (Arc)item;
                ConnectorBase connector = source.regionOf(arc);
                // The region is fetched before the lock is taken, so only the intersection test
                // and the paint run inside it.
                synchronized(regionLock(arc))
                {
	                {
	                	if(intersectsRegion(connector, rectangle))
	                    painter.paintRegion(graphics, connector);
	                	continue;
	                }
                }
            }
            if(item instanceof Node)
            {
                Node node = (Node)item;
                ConnectionEnd end = source.itemOf(node);
                synchronized(itemLock(node))
                {
	                {
	                	if(intersectsItem(end, rectangle))
                    painter.paintItem(graphics, end);
	                }
                }
            }
        } while(true);
    }

    /**
     * These protected hooks forward to the element's paint or paintSloppy, so a subclass can
     * change how an element is drawn by overriding them.
     */
    protected void fullPaintRegion(Graphics2D graphics, ConnectorBase connector)
    {
        connector.paint(graphics);
    }

    protected void fullPaintItem(Graphics2D graphics, ConnectionEnd end)
    {
        end.paint(graphics);
    }

    protected void sloppyPaintRegion(Graphics2D graphics, ConnectorBase connector)
    {
        connector.paintSloppy(graphics);
    }

    protected void sloppyPaintItem(Graphics2D graphics, ConnectionEnd end)
    {
        end.paintSloppy(graphics);
    }

    /**
     * Reuses the frame from ScratchPool.current() instead of allocating one. Width and height are
     * set to -1 first, so if getBounds leaves them untouched the frame is empty and
     * Rectangle2D.intersects returns false.
     */
    protected boolean intersectsItem(ConnectionEnd end, Rectangle2D area)
    {
        Rectangle2D.Double frame = ScratchPool.current().frame;
        frame.width = frame.height = -1D;
        end.getBounds(frame);
        return frame.intersects(area.getX(), area.getY(), area.getWidth(), area.getHeight());
    }

    protected boolean intersectsRegion(ConnectorBase connector, Rectangle2D area)
    {
        return connector.intersects(area);
    }

    public Object getUserData()
    {
        return userData;
    }

    public void setUserData(Object data)
    {
        userData = data;
    }

    /**
     * Any non-null object switches paintWith to the locking loop, and setting null switches it
     * back on the next paint.
     */
    protected boolean hasUserData()
    {
		try {
    	return getUserData() != null;
    	}
    	catch(IllegalArgumentException IAE){
    		throw IAE;
    	}
    }

    /**
     * With no user data the arc itself is the monitor, so painting one element does not block the
     * others.
     */
    protected Object regionLock(Arc arc)
    {
        Object lock;
        if((lock = getUserData()) == null)
            lock = arc;
        return lock;
    }

    protected Object itemLock(Node node)
    {
    	Object lock;
        if((lock = getUserData()) == null)
            lock = node;
        return lock;
    }

}
