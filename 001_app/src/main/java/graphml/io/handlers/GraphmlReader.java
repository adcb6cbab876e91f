/*
 * Extends the base GraphML reader with handlers for layout graph data. The constructor registers
 * separate DefaultNodeHandler and DefaultEdgeHandler instances as binding listeners and as
 * deserialize listeners. The input hooks add a folder-type listener, wrap the label factory in
 * GroupNodeDecorator when the group keys exist, and add node and edge graphics providers for
 * LayoutGraph instances. The output hooks add a group folder marker, register a
 * GroupingTreeResolver under the cached classifier class, and add graphics registrars for
 * LayoutGraph instances. The create methods are protected, so a subclass can return other
 * listeners, or null where the caller checks for it.
 */
package graphml.io.handlers;

import app.graph.Graph;
import graphml.io.GraphmlBaseReader;
import app.io.graphml.input.GraphmlParser;
import io.graphml.input.ParseListener;
import io.graphml.input.ChildParseListener;
import io.graphml.input.RealizerFactory;
import app.graphml.writer.ConfigureListener;
import app.graphml.writer.DocumentListener;
import app.graphml.writer.GraphMLWriter;
import app.graphml.writer.TypeResolver;
import app.layout2.LayoutGraph;

/**
 * An extended GraphML reader with all handlers required to read and write the <code>LayoutGraph</code> data model.
 */
public class GraphmlReader extends GraphmlBaseReader
{
	public GraphmlReader()
	{
		// Binding listeners are registered before deserialize listeners, and each registration
		// gets its own handler instance.
		this.registerBaseHandlers();
		this.registerGraphmlHandlers();
	}

	protected void configureNode( Graph graph, final GraphmlParser reader )
	{
		super.configureNode( graph, reader );
		// A null from an overriding createFolderHandler skips the registration.
		ParseListener referenceNodeHandler = createFolderHandler(graph, reader);
		if( referenceNodeHandler != null )
			reader.getEventSink().beforeEvent(referenceNodeHandler);
	}

	protected ParseListener createFolderHandler(Graph graph, GraphmlParser reader)
	{
		return new NodeFolderHandler();
	}


	protected RealizerFactory decorateLabel(final GraphmlParser reader, Graph graph)
	{
		RealizerFactory realizerFactory = super.decorateLabel(reader, graph);
		// The decorator is used only when all three group keys exist on the graph; otherwise the
		// base factory is returned unchanged.
		if (GroupNodeDecorator.hasRequiredKeys(graph))
		{
			return new GroupNodeDecorator(realizerFactory);
		}
		else
		{
			return realizerFactory;
		}
	}

	protected void configureEdge(Graph graph, final GraphmlParser reader)
	{
		super.configureEdge( graph, reader );
		// Graphics providers are added only for LayoutGraph instances; other graphs get only the
		// base configuration.
		if( graph instanceof LayoutGraph )
		{
			reader.addParseListener(createNodeGraphicsProvider());
			reader.addParseListener(createEdgeGraphicsProvider());
		}
	}

	protected ChildParseListener createEdgeGraphicsProvider()
	{
		return new EdgeGraphicsProvider(this);
	}


	protected ChildParseListener createNodeGraphicsProvider()
	{
		return new NodeGraphicsProvider(this);
	}

	private void registerGraphmlHandlers()
	{
		// register the default node and edge deserializers
		super.registerDeserializeListener(new DefaultNodeHandler());
		super.registerDeserializeListener(new DefaultEdgeHandler());
	}

	protected void configureGroups(Graph graph, GraphMLWriter writer)
	{
		super.configureGroups(graph, writer);
		DocumentListener listener = createGroupMarker(graph, writer);
		if (listener != null)
		{
			writer.getHandler().addListener(listener);
		}
	}

	protected DocumentListener createGroupMarker(Graph graph, GraphMLWriter writer)
	{
		return new GroupFolderMarker();
	}

	protected void configureEdges(Graph graph, GraphMLWriter writer)
	{
		super.configureEdges(graph, writer);
		// GroupingTreeResolver.forGraph returns null for a graph that is not a grouping graph,
		// which skips the registration.
		TypeResolver adapter = createAdapter(graph, writer);
		if (adapter != null)
		{
			// The classifier class is resolved once into the static classifierKey, which
			// GroupFolderMarker also uses as its lookup key.
			Class classifierKey_ = classifierKey == null
				? (classifierKey = loadClass("z.w.g.w.c"))
				: classifierKey;
			writer.registerInstance(classifierKey_, adapter);
		}
	}

	protected TypeResolver createAdapter(Graph graph, GraphMLWriter writer)
	{
		return GroupingTreeResolver.forGraph(graph);
	}

	protected void configureRegistrars(Graph graph, GraphMLWriter writer)
	{
		super.configureRegistrars(graph, writer);
		// Node and edge graphics registrars are added only for LayoutGraph instances.
		if (graph instanceof LayoutGraph)
		{
			writer.addWriterListener(createEdgeRegistrar());
			writer.addWriterListener(createNodeRegistrar());
		}
	}

	protected ConfigureListener createEdgeRegistrar()
	{
		return new EdgeGraphicsRegistrar(this);
	}

	protected ConfigureListener createNodeRegistrar()
	{
		return new NodeGraphicsRegistrar(this);
	}

	private void registerBaseHandlers()
	{
		// register the default node and edge serializers
		super.registerBindingListener(new DefaultNodeHandler());
		super.registerBindingListener(new DefaultEdgeHandler());
	}

    /*Synthetic*/ static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

	/**
	 * Shared with GroupFolderMarker, which looks up the resolver registered under this class.
	 */
	static Class classifierKey;

	/**
	 * Shared with NodeFolderHandler, which caches its binding class here on first use.
	 */
	static Class propertyClass;

	public static boolean verbose = false;
}
