package graphml.io;

import org.w3c.dom.Element;

import io.graphml.input.AbstractPropertyDeserializer;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.NodeEvent;
import io.graphml.input.ParseListenerAdapter;

/**
 * Parse listener that lets the given handler deserialize the key definition
 * when notified and then registers itself with the context's registry.
 */
class KeyDefinitionCallback extends ParseListenerAdapter
{
	private final AbstractPropertyDeserializer handler;
	private final DeserializationContext context_;
	private final Element keyDefinition;

	/**
	 * Only stores the handler, context and key definition element; nothing is deserialized until
	 * the listener is notified.
	 */
	KeyDefinitionCallback(AbstractPropertyDeserializer handler, DeserializationContext context,
		Element keyDefinition) throws DeserializationException
	{
		this.handler = handler;
		this.context_ = context;
		this.keyDefinition = keyDefinition;
	}

	@Override
	public void onEdgeStart( NodeEvent event ) throws DeserializationException
	{
		// The key's default is deserialized first, and only then is this listener added to the
		// context's registry.
		handler.deserializeDefault( context_, keyDefinition );

		context_.getRegistry().addListener( this );
	}
}
