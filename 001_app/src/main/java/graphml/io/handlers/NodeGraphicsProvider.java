/*
 * Parse listener that, for each element event not yet handled, attaches a new NodeGraphicsHandler
 * when the element's yfiles.type is nodegraphics.
 */
package graphml.io.handlers;

import org.w3c.dom.Element;

import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;

class NodeGraphicsProvider implements ChildParseListener
{
	private final GraphmlReader reader;

	NodeGraphicsProvider( GraphmlReader reader)
	{
		this.reader = reader;
	}

	@Override
	public void handleParse( ElementEvent event )
	{
		Element element = event.getElement();
		NodeGraphicsHandler ngll = new NodeGraphicsHandler();

		// Already handled events are left alone, so an earlier handler takes precedence.
		if( !event.isHandled() && ngll.accepts(element) )
		{
			event.addHandler( ngll );
		}
	}
}
