/*
 * Document listener that runs when a group node is marked. It looks up the type resolver
 * registered under the classifier class, and writes a yfiles.foldertype key with value group when
 * the root value is a Node that the resolver does not accept.
 */
package graphml.io.handlers;

import app.graph.Node;
import app.graphml.writer.EmptyListener;
import app.graphml.writer.TypeResolver;
import app.graphml.writer.WriteScope;
import app.graphml.writer.XmlEvent;

/**
 * Writes the group folder type attribute for nodes that the registered type resolver does not accept.
 */
class GroupFolderMarker extends EmptyListener
{
	GroupFolderMarker()
	{

	}

	@Override
	public void markGroupNode( XmlEvent event )
	{
		WriteScope context = event.getContext();

		final Class classifierKey_ = GraphmlReader.classifierKey == null
			? (GraphmlReader.classifierKey = GraphmlReader.loadClass( "z.w.g.w.c"))
			: GraphmlReader.classifierKey;
		// Without a registered resolver, nothing is written.
		TypeResolver adapter = (TypeResolver) context.lookup(classifierKey_);
		if (adapter != null)
		{
			Object rootValue = context.getRootValue();
			// With GroupingTreeResolver, isApplicable is false for group nodes, so those are the
			// nodes that receive the marker.
			if (rootValue instanceof Node && !adapter.isApplicable(context, (Node)rootValue))
			{
				context.getWriter().addKeyValue( "yfiles.foldertype", "group" );
			}
		}
	}
}
