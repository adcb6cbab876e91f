/*
 * Passes mouse interactions from the handler chain on to a ModeController. attach holds the view
 * and chain only through weak references, so the dispatcher does not keep them reachable, and it
 * ignores the item. When the chain dispatches an accepted event, the dispatcher deactivates itself
 * and then replays the recorded press, drag, release and click into a controller while the chain
 * is disabled.
 */
package app.overlay;

import java.awt.Cursor;
import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Hit-tests nothing and offers no cursor, so HandlerChain.propagate never counts it. The chain
 * hands it events only through propagate() in dispatch.
 */
public class ToolDispatcher extends ChangeNotifier implements OrthogonalRouter
{
    /**
     * Both references start empty, so dispatchToTool does nothing before attach is called or after
     * the view or chain has been collected.
     */
    WeakReference viewRef = new WeakReference(null);
    WeakReference containerRef = new WeakReference(null);

/**
 * Takes a click when the button is not 1, and every drag. All other ids are
 * ignored.
 */
protected boolean shouldDispatch(Mouse2DEvent event)
    {
        return (event.getId() == Mouse2DEvent.MOUSE_CLICKED && event.getButton() != 1) || event.getId()==Mouse2DEvent.MOUSE_DRAGGED;    
    }

    public boolean propagate(Mouse2DEvent event)
    {
        return shouldDispatch(event);
    }

    /**
     * Deactivation runs before the check, even for an event that shouldDispatch then rejects.
     */
    public void dispatch(Mouse2DEvent event)
    {
        deactivate();
        if(shouldDispatch(event))
            dispatchToTool(event);
    }

    public void attach(Coordinate view, HandlerChain chain, ConnectionEnd item)
    {
        viewRef = new WeakReference(view);
        containerRef = new WeakReference(chain);
    }

    public boolean hitTest(double x, double y)
    {
        return false;
    }

    public Cursor getCursor(Mouse2DEvent event)
    {
        return null;
    }

    /**
     * Replays the mouse events recorded by the event's {@link StateOwner} into the first accepting
     * {@link ModeController}, looked up among the owner's parents first and the view's handlers second.
     */
protected void dispatchToTool(Mouse2DEvent event)
    {
        Coordinate view = (Coordinate)viewRef.get();
        HandlerChain chain = (HandlerChain)containerRef.get();
        if(view == null || chain == null)
            return;
        // Nothing is replayed unless the event carries a StateOwner, since the recorded events
        // come from it.
        Object extra = event.getExtra();
        if(!(extra instanceof StateOwner))
            return;
        StateOwner owner = (StateOwner)extra;
        ModeController controller = null;
        for(InputViewHandler handler = owner.getParent(); handler != null; handler = handler.getParent())
            if(handler.isAccepting() && (handler instanceof ModeController))
            {
                controller = (ModeController)handler;
                break;
            }

        if(controller == null)
        {
            for(Iterator iterator = view.iterateHandlers(); iterator.hasNext();)
            {
                InputViewHandler handler = (InputViewHandler)iterator.next();
                if(handler.isAccepting() && (handler instanceof ModeController))
                {
                    controller = (ModeController)handler;
                    break;
                }
            }
        }
        // The chain is disabled during the replay, so its getHandle returns null, and deactivated
        // to clear its state. The finally block re-enables it even if a controller throws.
        if(controller != null)
        {
            chain.setEnabled(false);
            chain.deactivate();
            try
            {
                // Each event is replayed only while the controller still accepts and only if it is
                // later than the last one replayed. With press 100, drag 0 and release 150, the
                // drag is skipped and the release is compared with 100, so it is still delivered.
                // A click is compared only with the release.
                if(controller.isAccepting() && owner.getPressed() != null && owner.getPressed().getWhen() > 0L)
                {
                    long when = owner.getPressed().getWhen();
                    controller.mousePressed(owner.getPressed());
                    if(controller.isAccepting() && owner.getDragged() != null && owner.getDragged().getWhen() > when)
                    {
                        when = owner.getDragged().getWhen();
                        controller.mouseDragged(owner.getDragged());
                    }
                    if(controller.isAccepting() && owner.getReleased() != null && owner.getReleased().getWhen() > when)
                    {
                        long releasedWhen = owner.getReleased().getWhen();
                        controller.mouseReleased(owner.getReleased());
                        if(controller.isAccepting() && owner.getClicked() != null && owner.getClicked().getWhen() > releasedWhen)
                            controller.mouseClicked(owner.getClicked());
                    }
                }
            }
            finally
            {
                chain.setEnabled(true);
            }
        }
    }
}
