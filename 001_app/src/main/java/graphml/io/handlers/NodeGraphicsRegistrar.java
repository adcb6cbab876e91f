/*
 * Configuration listener that registers a new NodeGraphicsElement for the node scope each time the
 * writer is configured.
 */
package graphml.io.handlers;

import graphml.io.EventScope;
import app.graphml.writer.ConfigureEvent;
import app.graphml.writer.ConfigureListener;

class NodeGraphicsRegistrar implements ConfigureListener
{
	private final GraphmlReader reader;

	NodeGraphicsRegistrar( GraphmlReader reader)
	{
		this.reader = reader;
	}

	@Override
	public void onConfigure( ConfigureEvent event )
	{
		event.register(new NodeGraphicsElement(), EventScope.NODE);
	}
}
