/*
 * Hooks into writer configuration: each configure event creates a new NodeRealizerSerializer and
 * registers it under the default event scope.
 */
package app.graphml.realizer;

import graphml.io.EventScope;
import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;

class GraphElementVisitor implements ConfigureListener {
   private final GraphMLHandler owner;

   GraphElementVisitor(GraphMLHandler owner) {
      this.owner = owner;
   }

   public void onConfigure(ConfigureEvent event) {
      event.register(new NodeRealizerSerializer(), EventScope.DEFAULT);
   }
}
