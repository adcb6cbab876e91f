/*
 * Chains OrthogonalRouter handlers behind one handle. getHandle records the view and item and
 * returns the chain itself when a handler's hitTest accepts the point. Later mouse events go to
 * dispatch, which forwards them to the active handler if there is one; otherwise it looks for a
 * handler whose propagate accepts the event, makes that handler active and listens to it through
 * sink. Before any handler is queried it is attached to the current view, this chain and the
 * current item. deactivate clears that state, detaches every handler and resets the cursor.
 */
package app.overlay;

import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class HandlerChain extends ChangeNotifier
    implements NodeHandleProvider
{

    /**
     * Handlers are queried in insertion order, so the earliest one wins when several accept.
     * Duplicates are allowed, and removeHandler drops only the first match. getHandlers returns a
     * read-only view that reflects later changes.
     */
    private final Collection handlers;
    private final Collection handlersView;
    private final StateChangeListener sink;
    private OrthogonalRouter activeHandler;
    private Coordinate currentView;
    private ConnectionEnd currentItem;

    public HandlerChain()
    {
        handlers = new ArrayList();
        handlersView = Collections.unmodifiableCollection(handlers);
        sink = new StateChangeListener(this, null);
    }

    public void addHandler(OrthogonalRouter handler)
    {
        if(handler == null)
        {
            return;
        } else
        {
            handlers.add(handler);
            return;
        }
    }

    public void removeHandler(OrthogonalRouter handler)
    {
        if(handler == null)
        {
            return;
        } else
        {
            handlers.remove(handler);
            return;
        }
    }

    public Collection getHandlers()
    {
        return handlersView;
    }

    /**
     * The view and item are stored before findHandler runs so that it attaches handlers to them.
     * On a disabled chain or a miss, both are cleared and null is returned.
     */
    public Geometry getHandle(ConnectionEnd item, Coordinate view, double x, double y, Envelope envelope)
    {
        if(isEnabled())
        {
            currentView = view;
            currentItem = item;
            if(findHandler(x, y) != null)
                return this;
        }
        currentView = null;
        currentItem = null;
        return null;
    }

    /**
     * Unlike dispatch, a handler counts here only when hitTest and propagate both accept, and
     * propagate is not called on a miss.
     */
    public boolean propagate(Mouse2DEvent event)
    {
        final double x = event.getX();
        final double y = event.getY();
        for(Iterator iterator = handlers.iterator(); iterator.hasNext();)
        {
            final OrthogonalRouter handler = (OrthogonalRouter)iterator.next();
            handler.attach(currentView, this, currentItem);
            if(handler.hitTest(x, y) && handler.propagate(event))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The active handler is deactivated only if it still reports itself active, and the cursor is
     * reset before the view reference is dropped.
     */
    public void deactivate()
    {
        if(activeHandler != null)
        {
            if(activeHandler.isActive())
                activeHandler.deactivate();
            activeHandler = null;
        }
        if(currentView != null)
        {
            currentView.setCursor(Cursor.getDefaultCursor());
            currentView = null;
        }
        currentItem = null;
        for(Iterator iterator = handlers.iterator(); iterator.hasNext();)
        {
            ((OrthogonalRouter)iterator.next()).attach(null, null, null);
		}
        
        super.deactivate();
    }

    public void dispatch(Mouse2DEvent event)
    {
        if(activeHandler != null)
        {
            activeHandler.dispatch(event);
        } else
        {
			double x = event.getX();
            double y = event.getY();
            Cursor cursor = null;
            boolean hit = false;
            Iterator iterator = handlers.iterator();
            while(iterator.hasNext())
            {
                OrthogonalRouter handler = (OrthogonalRouter)iterator.next();
                handler.attach(currentView, this, currentItem);
                // propagate is checked before hitTest, so a handler can take an event outside its
                // hit area.
                if(handler.propagate(event))
                {
                    activeHandler = handler;
                    activeHandler.addChangeListener(sink);
                    activeHandler.activate();
                    activeHandler.dispatch(event);
                    break;
                }
                if(handler.hitTest(x, y))
                {
                    hit = true;
                    if(cursor == null)
                    {
                        cursor = handler.getCursor(event);
                    }
                }
            }
            // With no handler taking the event, an id other than 505 over a known view with a hit
            // sets the first hit handler's non-null cursor, or the default cursor, and keeps the
            // current state. Every other case ends the interaction through deactivate.
            if(activeHandler != null)
            {
                return;
            } else
            {
                int id = event.getId();
                if(id != 505 && hit && currentView != null)
                {
                    if(cursor != null) {
                        currentView.setCursor(cursor);
                    } else {
                        currentView.setCursor(Cursor.getDefaultCursor());
                    }
                    return;
                }
                deactivate();
            }
        }
    }

    private OrthogonalRouter findHandler(double x, double y)
    {
        if(handlers.isEmpty()) {
        	return null;
        }

        for(Iterator iterator = handlers.iterator(); iterator.hasNext();)
        {
            OrthogonalRouter handler = (OrthogonalRouter)iterator.next();
            handler.attach(currentView, this, currentItem);
            if(handler.hitTest(x, y))
                return handler;
        }
        return null;
    }

    static OrthogonalRouter setActiveHandler(HandlerChain chain, OrthogonalRouter handler)
    {
        return chain.activeHandler = handler;
    }

}
