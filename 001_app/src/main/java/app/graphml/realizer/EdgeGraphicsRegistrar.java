package app.graphml.realizer;

import graphml.io.EventScope;
import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;

class EdgeGraphicsRegistrar implements ConfigureListener {
    private final GraphMLHandler owner;
    EdgeGraphicsRegistrar( GraphMLHandler owner ) {
        this.owner = owner;
    }
    /**
     * Registers a new EdgeGraphicsProperty in edge scope on every configure event.
     */
    public void onConfigure( ConfigureEvent e ) {
        e.register( new EdgeGraphicsProperty(), EventScope.EDGE_SCOPE );
    }
}
