package app.graphml.realizer;

import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;
import graphml.io.EventScope;

/**
 * On each configure event, registers new edge label, port geometry and port user data serializers
 * in the default event scope. The stored handler is not read by onConfigure.
 */
class SerializerRegistrar implements ConfigureListener {
  private final GraphMLHandler handler;

  SerializerRegistrar(GraphMLHandler handler) {
    super();
    this.handler = handler;
  }

  public void onConfigure(ConfigureEvent evt) {
    evt.register(new EdgeLabelSerializer(), EventScope.DEFAULT);
    evt.register(new PortGeometrySerializer(), EventScope.DEFAULT);
    evt.register(new PortUserDataSerializer(), EventScope.DEFAULT);
  }
}
