/*
 * Configuration listener that registers a new EdgeGraphicsElement for the edge scope each time the
 * writer is configured.
 */
package graphml.io.handlers;

import graphml.io.EventScope;
import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;

class EdgeGraphicsRegistrar implements ConfigureListener
{
	private final GraphmlReader reader;

	EdgeGraphicsRegistrar( GraphmlReader reader)
	{
		this.reader = reader;
	}

	@Override
	public void onConfigure( ConfigureEvent event )
	{
		event.register(new EdgeGraphicsElement(), EventScope.EDGE);
	}
}
