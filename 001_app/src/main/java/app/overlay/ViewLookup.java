package app.overlay;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * The name of the selection modifier action, and how the view actions find their view: the view
 * they were made with, or, made without one, the view the action event comes from (the view or a
 * component in it).
 */
enum ViewLookup {
   LABEL("Modify Selection");

   private final String text;

   ViewLookup(String text) {
      this.text = text;
   }

   public String toString() {
      return text;
   }

   /** The view, if given, else the view of the event's source; null when there is none. */
   static Coordinate find(ActionEvent e, Coordinate view) {
      if (view != null || e == null)
         return view;
      Object source = e.getSource();
      if (source instanceof Coordinate)
         return (Coordinate) source;
      return source instanceof Component
            ? (Coordinate) SwingUtilities.getAncestorOfClass(Coordinate.class, (Component) source) : null;
   }
}
