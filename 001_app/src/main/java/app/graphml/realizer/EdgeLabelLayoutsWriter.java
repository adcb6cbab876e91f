/*
 * Writes a ConnectionEnd value with the first serializer from the handler's list that accepts it,
 * then marks the binding event consumed. Serializers are tried in iteration order, so earlier ones
 * take precedence. If none accepts, the event stays unconsumed.
 */
package app.graphml.realizer;

import java.util.Iterator;

import app.overlay.ConnectionEnd;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;

class EdgeLabelLayoutsWriter implements BindingListener {
   private final GraphMLHandler handler;

   EdgeLabelLayoutsWriter(GraphMLHandler handler) throws WriteException {
      this.handler = handler;
   }

   public void onEvent(BindingEvent e) throws WriteException {
      boolean flagCheck = ConnectionEnd.flag;
      WriteScope context = e.getContext();
      Object value = e.getValue();
      if(value instanceof ConnectionEnd) {
         ConnectionEnd layout = (ConnectionEnd)value;
         XmlWriter writer = context.getWriter();
         Iterator n = GraphMLHandler.getSerializers(this.handler).iterator();

         while(n.hasNext()) {
            GraphMLProcessor ns = (GraphMLProcessor)n.next();
            if(ns.accepts(layout, context)) {
               writer.addNamespacedAttribute(ns.getPrefix(), ns.getNamespace(), ns.getLocalName());
               ns.writeDefaults(layout, writer, context);
               ns.writeContent(layout, writer, context);
               writer.beginScope();
               e.setConsumed(true);
               // Normally the method returns after the first match. With ConnectionEnd.flag set,
               // later accepting serializers also write, each adding its own element.
               if(!flagCheck) {
                  return;
               }
            }
         }
      }

   }
}
