package app.overlay;

import java.awt.Cursor;

/**
 * One handler of a {@link HandlerChain}: an editor that is attached to the view, the chain and
 * the item before each test; the chain activates the first handler whose propagate accepts an
 * event and dispatches the events to it until it deactivates.
 */
public interface OrthogonalRouter extends Geometry {
   void attach(Coordinate view, HandlerChain chain, ConnectionEnd item);

   boolean hitTest(double x, double y);

   Cursor getCursor(Mouse2DEvent event);

   void activate();
}
