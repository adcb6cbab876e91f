/*
 * Writes a ConnectionEnd value as one element through the single fallback realizer serializer. It
 * then marks the binding event consumed so that no later listener writes the value again. Values
 * of other types, and values the serializer refuses, pass through untouched.
 */
package app.graphml.realizer;

import app.overlay.ConnectionEnd;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

class EdgeLabelLayoutWriter implements BindingListener {
   private final GraphMLHandler handler;

   EdgeLabelLayoutWriter(GraphMLHandler handler) throws WriteException {
      this.handler = handler;
   }

   public void onEvent(BindingEvent e) throws WriteException {
      WriteScope context = e.getContext();
      Object value = e.getValue();
      if(value instanceof ConnectionEnd) {
         ConnectionEnd layout = (ConnectionEnd)value;
         XmlWriter writer = context.getWriter();
         GraphMLProcessor ns = FallbackNodeRealizerSerializer.getInstance();

         try {
            // A refusal from accepts leaves the event unconsumed for other listeners.
            if(ns.accepts(layout, context)) {
               writer.addNamespacedAttribute(ns.getPrefix(), ns.getNamespace(), ns.getLocalName());
               ns.writeDefaults(layout, writer, context);
               ns.writeContent(layout, writer, context);
               writer.beginScope();
               e.setConsumed(true);
            }

         } catch(WriteException ex) {
            throw ex;
         }
      }
   }
}
