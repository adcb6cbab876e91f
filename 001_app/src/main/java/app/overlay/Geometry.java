package app.overlay;

import javax.swing.event.ChangeListener;

/**
 * An editor for the mouse input over one item of a view, such as a node's handles. propagate
 * tells whether the event starts an edit; dispatch hands every event of the edit to it. While it
 * edits it is active; its change listeners hear when it stops.
 */
public interface Geometry {
   boolean propagate(Mouse2DEvent event);

   void dispatch(Mouse2DEvent event);

   boolean isActive();

   void deactivate();

   void addChangeListener(ChangeListener listener);

   void removeChangeListener(ChangeListener listener);
}
