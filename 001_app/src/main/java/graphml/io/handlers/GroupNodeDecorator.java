/*
 * Wraps a RealizerFactory and records grouping data on the graph for each node it creates, while
 * edge and matcher creation go straight to the wrapped factory. After a node is created, a
 * BooleanMap binding is read from the context. If the binding is present, the node's value is
 * stored under GROUP_VALUE, IS_GROUP is set when the group flag was put, and GROUP_PARENT is set
 * from the second entry of the object stack. The parent's value comes from this instance's map, so
 * a parent must have been created through the same decorator before its children.
 */
package graphml.io.handlers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.graph.Arc;
import app.graph.Attributes;
import app.graph.DataAccessor;
import app.graph.Graph;
import app.graph.Node;
import graphml.io.ConfigNode;
import io.graphml.input.BooleanMap;
import io.graphml.input.DeserializationContext;
import io.graphml.input.RealizerFactory;
import app.layout2.routing.LayoutKeys;

/**
 * A <code>RealizerFactory</code> that wraps another factory and records the
 * group data of the nodes it creates.
 */
public class GroupNodeDecorator implements RealizerFactory
{
	private final RealizerFactory wrapped;
	/**
	 * Maps each created node to its value from getValue; entries are only added, so the map grows
	 * with the number of nodes read.
	 */
	private final Map valuesByNode;
	static Class propertyClass;

	public GroupNodeDecorator(RealizerFactory wrapped)
	{
		this.wrapped = wrapped;
		this.valuesByNode = new HashMap();
	}

	public RealizerFactory getWrapped()
	{
		return wrapped;
	}

	public Node createNodeRealizer(DeserializationContext context)
	{
		Node result = getWrapped().createNodeRealizer(context);
		// The binding class is resolved by name once and cached in the static propertyClass.
		Class class1 = propertyClass == null ? (propertyClass = loadClass("z.w.g.z.n")) : propertyClass;
		BooleanMap n = ((BooleanMap)context.getBinding(class1));
		// Without the binding, the node is returned with no group data.
		if(n != null)
		{
			Graph graph_ = context.getGraph();
			// The node's own value is mapped before its parent is looked up, so the entry already
			// exists when its children are created.
			setData(graph_, result, mapValue(result));
			if (n.isTrue("y.io.graphml.input.CreationPropertyKeys.IS_GROUP_NODE"))
			{
				setGroup(graph_, result, true);
			}
			Node parent = getGroupParent(context);
			if (parent != null)
			setParent(graph_, result, parent);
		}
		return result;
	}

	public Arc createEdgeRealizer(DeserializationContext context, Node source, ConfigNode sourcematcher, Node target, ConfigNode targetmatcher)
	{
		return getWrapped().createEdgeRealizer(context, source, sourcematcher, target, targetmatcher);
	}

	public ConfigNode createNodeMatcher(DeserializationContext context, Node nodeToMatch)
	{
		return getWrapped().createNodeMatcher(context, nodeToMatch);
	}

	protected Node getGroupParent(DeserializationContext context)
	{
		Collection objectStack = context.getObjectStack();
		// The stack needs more than two entries: with three, the iterator skips the first and
		// returns the second, cast to Node.
		if(objectStack.size() > 2)
		{
			Iterator i = objectStack.iterator();
			i.next();
			return (Node)i.next();
		}

		return null;
	}

	protected Object getValue(Node object)
	{
		// Returns the node itself; a subclass can override this to store a different value per
		// node.
		return object;
	}

	private Object mapValue(Node result)
	{
		Object value = getValue(result);
		valuesByNode.put(result, value);
		return value;
	}

	private Object lookupValue(Node result)
	{
		// Returns null for a node that this decorator did not create.
		return valuesByNode.get(result);
	}

	private void setParent(Graph graph, Node result, Node object)
	{
		Attributes access = graph.getAttribute(LayoutKeys.GROUP_PARENT);
		// Each setter writes only when the graph attribute is a DataAccessor; any other attribute
		// is left unchanged.
		if (access instanceof DataAccessor)
		((DataAccessor)access).set(result, lookupValue(object));
	}

	private static void setGroup(Graph graph, Node result, boolean attr)
	{
		Attributes access = graph.getAttribute(LayoutKeys.IS_GROUP);
		if (access instanceof DataAccessor)
		((DataAccessor)access).setBool(result, attr);
	}

	private static void setData(Graph graph, Node result, Object value)
	{
		Attributes access = graph.getAttribute(LayoutKeys.GROUP_VALUE);
		if (access instanceof DataAccessor)
		((DataAccessor)access).set(result, value);
	}

	static boolean hasRequiredKeys(Graph layout)
	{
		// All three keys must be present; GraphmlReader checks this before wrapping a factory.
		return
		layout.getAttribute(LayoutKeys.GROUP_VALUE) != null &&
		layout.getAttribute(LayoutKeys.GROUP_PARENT) != null &&
		layout.getAttribute(LayoutKeys.IS_GROUP) != null;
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
}
