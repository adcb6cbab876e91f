/*
 * When the writer is configured, registers a ResourcesSerializer in the default scope. This
 * happens only when the context's dispatch returns non-null for the label model type. That type is
 * loaded by name and cached in GraphMLHandler.
 */
package app.graphml.realizer;

import graphml.io.EventScope;
import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;

class TypeDefinitionListener implements ConfigureListener {
   private final GraphMLHandler handler;

   TypeDefinitionListener(GraphMLHandler handler) {
      this.handler = handler;
   }

   public void onConfigure(ConfigureEvent e) {
      if(e.getContext().dispatch(GraphMLHandler.labelModelType == null?(GraphMLHandler.labelModelType = GraphMLHandler.loadClass("z.w.g.l.A")):GraphMLHandler.labelModelType) != null) {
         e.register(new ResourcesSerializer((RealizerDataRegistrar)null), EventScope.DEFAULT_SCOPE);
      }

   }
}
