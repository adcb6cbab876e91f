/*
 * Parse listener that, for each element event not yet handled, attaches a new EdgeGraphicsHandler
 * when the element's yfiles.type is edgegraphics.
 */
package graphml.io.handlers;

import org.w3c.dom.Element;

import io.graphml.input.ElementEvent;
import io.graphml.input.ChildParseListener;

class EdgeGraphicsProvider implements ChildParseListener
{
	private final GraphmlReader reader;

	EdgeGraphicsProvider( GraphmlReader reader)
	{
		this.reader = reader;
	}

	@Override
	public void handleParse( ElementEvent event )
	{
		Element element = event.getElement();
		EdgeGraphicsHandler ngll = new EdgeGraphicsHandler();

		// Already handled events are left alone, so an earlier handler takes precedence.
		if( !event.isHandled() && ngll.accepts(element) )
		{
			event.addHandler( ngll );
		}
	}
}
