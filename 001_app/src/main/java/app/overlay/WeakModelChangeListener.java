/*
 * Property change listener that reaches its view, graph and model only through weak references, so
 * it does not keep them reachable. On each change it removes the label's host item or host edge
 * from the graph. It then gives the new value to the view, or stores it on the model when the view
 * has been collected. All of this runs inside one beginEdit/endEdit pair, which is closed in
 * finally.
 */
package app.overlay;

import app.graph.Bundle;
import app.graph.NodeList;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;

class WeakModelChangeListener
   implements PropertyChangeListener
{
   WeakModelChangeListener( FeatureFlags view, EditableValue graph, ModelElement model)
   {
      viewRef=new WeakReference( view);
      graphRef=new WeakReference( graph);
      modelRef=new WeakReference( model);
   }

   public void propertyChange( PropertyChangeEvent evt)
   {
      // The new value is cast to String, so a non-String value throws ClassCastException.
      fireChange( (FeatureFlags) viewRef.get(), (EditableValue) graphRef.get(),
             (ModelElement) modelRef.get(), (String) evt.getNewValue());
   }

   private static void fireChange( FeatureFlags view,
      EditableValue graph, ModelElement model, String newValue)
   {
      // If the graph or the model has been collected the event is ignored; a missing view alone
      // falls through to the direct store.
      if( graph!=null && model!=null)
      {
         graph.beginEdit();
         try
         {
            if( model instanceof CanvasLabel)
            {
               graph.remove(
                  new Bundle( ((CanvasLabel) model).getHostItem()).newCursor());
            }
            else if( model instanceof EdgeLabel)
            {
               graph.remove(
                  new NodeList( ((EdgeLabel) model).getHostEdge()).newCursor());
            }
            if( view==null)
            {
               model.storeValue( newValue);
            }
            else
            {
               view.onChanged( model, newValue);
            }
         }
         finally
         {
            graph.endEdit();
         }
      }
   }

   private final WeakReference viewRef, graphRef, modelRef; 
}
