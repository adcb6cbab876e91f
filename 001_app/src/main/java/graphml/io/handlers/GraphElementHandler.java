/*
 * Reads and writes edge paths as polylines. On input, handleDeserialize reacts only to requests
 * for the cached class and fills a polyline from each Path child in the subclass's namespace using
 * GeometryIO. On output, onEvent writes any Polyline value under the subclass's element name and
 * namespace and marks the event consumed. Subclasses supply the element name, namespace and
 * default value.
 */
package graphml.io.handlers;

import app.graph.GraphFlags;
import org.w3c.dom.Node;

import app.graph.Arc;
import app.graph.Graph;
import io.graphml.input.DeserializationContext;
import io.graphml.input.DeserializationException;
import io.graphml.input.DeserializationRequest;
import io.graphml.input.DeserializeListener;
import app.graphml.writer.BindingEvent;
import app.graphml.writer.BindingListener;
import app.graphml.writer.WriteScope;
import app.graphml.writer.WriteException;
import app.graphml.writer.XmlWriter;
import app.layout2.LayoutGraph;
import app.layout2.PointList;
import app.layout2.Polyline;

/**
 * Reader and writer for edge path data.
 */
public abstract class GraphElementHandler implements DeserializeListener, BindingListener
{
	protected GraphElementHandler()
	{
	}

	public abstract String getElementName();

	public abstract String getNamespace();

	public abstract String getDefaultValue();

	public void handleDeserialize(DeserializationRequest request) throws DeserializationException
	{
		Class type = request.getType();
		Node node = request.getNode();
		// The class is loaded by name once and cached; the check is by identity, so a request for
		// a subclass of it gets no result here.
		if (type == (edgeClass == null ? (edgeClass =  loadClass( "z.l.ly" )) : edgeClass))
		{
			// A non-element node leaves the request without a result.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				DeserializationContext context = request.getContext();
				Polyline target = createTarget(context);
				readPaths(target, node, context);
				request.setResult(target);
			}
		}
	}

	void readPaths(Polyline coll, Node node, DeserializationContext context)
	{
		boolean toggleFlag = GraphFlags.enabled;
		// getNamespace() must not return null, because equals is called on it below.
		String namespace_ = getNamespace();
		Node child = node.getFirstChild();
		while (child != null)
		{
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				// Both the namespace and the local name must match; a Path element in another
				// namespace is skipped.
				if (namespace_.equals(child.getNamespaceURI()) &&
				    "Path".equals(child.getLocalName()))
				{
					GeometryIO.readEdgePath(child, coll);
				}
			}
			child = child.getNextSibling();
			// When GraphFlags.enabled is set, only the first child node is examined, so a Path
			// that is not the first child is not read.
			if (toggleFlag)
				break;
		}
	}

	Polyline createTarget(DeserializationContext context)
	{
		Object value = context.getValue();
		Graph graph = context.getGraph();
		// An edge of a LayoutGraph is filled into the polyline that the graph returns for that
		// edge; any other value or graph gets a new, separate PointList.
		if (value instanceof Arc && graph instanceof LayoutGraph)
		{
			return ((LayoutGraph)graph).getEdgePoints((Arc)value);
		}
		else
		{
			return new PointList();
		}
	}

	public void onEvent(BindingEvent event) throws WriteException
	{
		Object value = event.getValue();
		if (value instanceof Polyline)
		{
			writePath((Polyline)value, event.getTarget(), event.getContext());
			// Only Polyline values mark the event consumed; other values leave it unconsumed.
			event.setConsumed(true);
		}
	}

	void writePath(Polyline polyline, XmlWriter writer, WriteScope context)
	{
		// For DefaultEdgeHandler the default value passed here is null.
		writer.addNamespacedAttribute(getDefaultValue(), getElementName(), getNamespace());
		GeometryIO.writePath(writer, polyline);
		writer.beginScope();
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
	* Cached polyline class.
	*/
	static Class edgeClass;
}
