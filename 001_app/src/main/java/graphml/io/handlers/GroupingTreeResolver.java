package graphml.io.handlers;

import app.graph.Arc;
import app.graph.Bundle;
import app.graph.Graph;
import app.graph.Node;
import app.graph.NodeList;
import app.graphml.writer.TypeResolver;
import app.graphml.writer.WriteScope;
import app.layout2.routing.GroupingTree;

/**
 * An implementation of a TypeResolver that uses a <code>GroupingTree</code> instance to resolve
 * the group hierarchy.
 */
public class GroupingTreeResolver implements TypeResolver
{
	private final GroupingTree delegate;

	public GroupingTreeResolver(GroupingTree delegate)
	{
		this.delegate = delegate;
	}

	@Override
	public boolean isApplicable(WriteScope context, Node node)
	{
		// Group nodes are reported as not applicable. GroupFolderMarker writes foldertype "group"
		// for exactly those nodes.
		return !delegate.isGroupNode(node);
	}

	@Override
	public Bundle bindingFor(WriteScope context, Node context2)
	{
		return new Bundle(delegate.childrenOf(context2));
	}

	@Override
	public Node rootOf(WriteScope context)
	{
		return null;
	}

	@Override
	public Node parentOf(WriteScope context, Node child)
	{
		return delegate.parentOf(child);
	}

	@Override
	public Node resolveChild(WriteScope context, Node parent, Node child)
	{
		return delegate.findChild(parent, child);
	}

	@Override
	public NodeList resolveMatch(WriteScope context, Graph scope)
	{
		// With 2 children, every node of the scope graph is returned. With 3 or more, the list is
		// empty.
		if (context.getChildren().size() < 3)
		{
			return new NodeList(scope.getNodes());
		}
		else
		{
			return new NodeList();
		}
	}

	@Override
	public Graph resolveContext(WriteScope context, Node reference)
	{
		return context.getScope();
	}

	@Override
	public Node resolveTarget(WriteScope context, Arc edge)
	{
		return edge.getTarget();
	}

	@Override
	public Node resolveSource(WriteScope context, Arc edge)
	{
		return edge.getSource();
	}

	/**
	 * Returns a new <code>GroupingTreeResolver</code> for the given graph, if the graph is a
	 * grouping graph, otherwise the algorithm returns <code>null</code>
	 *
	 * @param graph the graph
	 * @return a new <code>GroupingTreeResolver</code> instance or <code>null</code>
	 */
	public static GroupingTreeResolver forGraph(Graph graph)
	{
		if (GroupingTree.isGroupingGraph(graph))
		{
			return new GroupingTreeResolver(new GroupingTree(graph));
		}
		else
		{
			return null;
		}
	}
}
