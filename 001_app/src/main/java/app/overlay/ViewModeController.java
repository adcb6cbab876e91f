/*
 * Keeps the active InputViewHandler mode installed as a painter on the current Coordinate view and
 * moves it when that view changes. A stack of earlier modes supports temporary modes through
 * pushMode and popMode. Each mode switch fires a "Mode" property change. A separate EdgeList holds
 * handlers added through addToSelection.
 */
package app.overlay;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Stack;
import app.graph.EdgeList;
import app.graph.PathIterator;

public class ViewModeController implements ViewListener {
   private Stack modeStack;
   private InputViewHandler currentMode;
   private Coordinate currentView;
   private EdgeList selection;
   protected ViewHolder controller;
   private PropertyChangeSupport changeSupport;

   public ViewModeController() {
      super();
      this.modeStack = new Stack();
      this.currentMode = null;
      this.selection = new EdgeList();
      this.changeSupport = new PropertyChangeSupport(this);
   }

   public ViewModeController(ViewHolder holder) {
      this();
      this.setController(holder);
   }

   public ViewHolder getController() {
      return this.controller;
   }

   /**
    * Detaches any previous holder first and registers itself with the new holder through setView.
    * It takes the holder's view only if that view is a Coordinate, then reinstalls the current
    * mode on it.
    */
   public void setController(ViewHolder holder) {
      if(this.controller != null) {
         this.clearController();
      }

      if(holder != null) {
         holder.setView(this);
         this.controller = holder;
         this.currentView = null;
         LayoutHost view = this.controller.getView();
         if(view != null && view instanceof Coordinate) {
            this.currentView = (Coordinate)view;
         }

         if(this.currentView != null && this.currentMode != null) {
            this.setMode(this.currentMode);
         }
      }

   }

   /**
    * Removes the current mode's painter from the view, but currentView itself is kept.
    */
   public void clearController() {
      this.controller = null;
      if(this.currentView != null && this.currentMode != null) {
         this.currentView.removePainter(this.currentMode);
      }

   }

   /**
    * java.util.Stack.pop throws EmptyStackException when nothing was pushed; a popped null leaves
    * no mode active, because activate skips null.
    */
   public void popMode() {
      this.setMode((InputViewHandler)this.modeStack.pop());
   }

   /**
    * Saves the current mode, which may be null, and marks the incoming mode suspended before it
    * becomes active.
    */
   public void pushMode(InputViewHandler mode) {
      mode.setSuspended(true);
      this.modeStack.push(this.currentMode);
      this.setMode(mode);
   }

   /**
    * Discards every saved mode, so a later popMode fails until something is pushed again.
    */
   public void resetMode(InputViewHandler mode) {
      this.modeStack.clear();
      this.setMode(mode);
   }

   protected void setMode(InputViewHandler mode) {
      if(this.currentMode != null) {
         deactivate(this.currentView, this.currentMode);
      }

      // Fired before currentMode is updated, so listeners calling getMode still see the old mode;
      // PropertyChangeSupport fires no event when both values are equal and non-null.
      this.changeSupport.firePropertyChange("Mode", this.currentMode, mode);
      this.currentMode = mode;
      activate(this.currentView, this.currentMode);
   }

   public InputViewHandler getMode() {
      return this.currentMode;
   }

   public void addToSelection(InputViewHandler mode) {
      this.selection.append(mode);
   }

   public void removeFromSelection(InputViewHandler mode) {
      this.selection.remove(mode);
   }

   public PathIterator getSelection() {
      return this.selection.newCursor();
   }

   /**
    * A view that is not a Coordinate sets currentView to null, so the mode is painted on no view
    * until a Coordinate view arrives.
    */
   public void currentViewChanged(LayoutHost view) {
      deactivate(this.currentView, this.currentMode);
      if(view instanceof Coordinate) {
         this.currentView = (Coordinate)view;
         activate(this.currentView, this.currentMode);
         if(!ConnectionEnd.debug) {
            return;
         }
      }

      this.currentView = null;
   }

   protected static void activate(Coordinate view, InputViewHandler mode) {
      if(view != null && mode != null) {
         mode.setActiveView(view);
         view.addPainter(mode);
      }

   }

   protected static void deactivate(Coordinate view, InputViewHandler mode) {
      if(view != null) {
         view.removePainter(mode);
      }
   }

   public void addChangeListener(PropertyChangeListener listener) {
      this.changeSupport.addPropertyChangeListener(listener);
   }

   public void removeChangeListener(PropertyChangeListener listener) {
      this.changeSupport.removePropertyChangeListener(listener);
   }
}
