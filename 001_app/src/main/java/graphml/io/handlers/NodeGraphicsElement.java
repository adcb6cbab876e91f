/*
 * Writer property for node graphics. It adds a yfiles.type attribute with the value nodegraphics,
 * converts each node value to its box in the scope's LayoutGraph, and dispatches the created
 * object only when it is a NodeLayout.
 */
package graphml.io.handlers;

import java.util.Collection;

import app.graph.Node;
import app.graphml.writer.Property;
import app.graphml.writer.QName;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.layout2.LayoutGraph;
import app.layout2.NodeLayout;

public class NodeGraphicsElement extends Property
{
	@Override
	public Collection getAttributesWithType()
	{
		Collection attributesWithType = super.getAttributesWithType();
		// Appends to the collection returned by the base class, so the base attributes are kept.
		attributesWithType.add( new QName( "yfiles.type", null, "nodegraphics" ) );
		return attributesWithType;
	}

	@Override
	protected void addCreatedObject( WriteScope context, Object target )
			throws WriteException
	{
		if( target instanceof NodeLayout )
			context.dispatch(target);
	}

	@Override
	protected Object convertNode(WriteScope context, Object value)
	{
		Node node = (Node) value;
		// The scope must be a LayoutGraph, or the cast fails; NodeGraphicsRegistrar is added only
		// for LayoutGraph instances.
		LayoutGraph layoutGraph = (LayoutGraph)context.getScope();
		return layoutGraph.nodeBoxOf( node );
	}
}
