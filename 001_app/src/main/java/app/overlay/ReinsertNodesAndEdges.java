package app.overlay;

import java.util.HashSet;

import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.NodeIterator;

/**
 * A {@code GraphEdit} that reinserts detached counterparts of the
 * nodes of this operation, and of the edges between them, into a
 * target graph. Elements whose counterparts cannot be reinserted
 * are copied into the target graph.
 */
final class ReinsertNodesAndEdges extends AbstractEdgeCollector
{

	/** The edit session that controls this operation. */
	private final GraphEditor editor;



	/**
	 * Creates a new reinsertion operation.
	 * @param editor the edit session
	 * @param edges the graph of this operation
	 */
	ReinsertNodesAndEdges(GraphEditor editor, app.graph.Graph edges)
	{
		super(edges);
		this.editor = editor;
	}



	/**
	 * Creates a new reinsertion operation.
	 * @param editor the edit session
	 * @param edges the graph of this operation
	 * @param nodes the initial set of nodes
	 */
	ReinsertNodesAndEdges(GraphEditor editor, app.graph.Graph edges,
		Bundle nodes)
	{
		super(edges, nodes);
		this.editor = editor;
	}



	@Override

	public void apply(final app.graph.Graph target)
	{
		this.relinkEdges(target, null);
	}


	@Override

	public GraphEdit copy(app.graph.Graph target)
	{
		final ReinsertNodesAndEdges action =
			new ReinsertNodesAndEdges(this.editor, target);
		// The new action starts empty and receives the elements this call has to copy, so it
		// records only what was copied, not what was reinserted.
		this.relinkEdges(target, action);
		return action;
	}



	/**
	 * Reinserts or copies the counterparts of all nodes and edges.
	 * @param target the graph into which the nodes and edges are relinked
	 * @param restorer if not null, the action whose node set receives
	 *   the copied elements
	 */
	private void relinkEdges(final app.graph.Graph target,
		final ReinsertNodesAndEdges restorer)
	{
		// the nodes of this operation
		final HashSet recentNodeSet = new HashSet();

		final Bundle detachedNodes = new Bundle();

		// reinsert detached node counterparts; nodes whose counterpart
		// is missing or belongs to another graph are copied later
		NodeIterator nestedIt = this.edges.newCursor();
		while (nestedIt.hasCurrent())
		{
			recentNodeSet.add(nestedIt.getFirst());
			final app.graph.Node counter;
			// No counterpart, or a counterpart in another graph, means the node is copied; a
			// counterpart without a graph is reinserted; one already in the target is left as it
			// is.
			if ((counter = GraphEditor.matchNode(
				this.editor, this.graph, nestedIt.getFirst(), target)) == null
				|| (counter.getGraph() != null && counter.getGraph() != target))
				detachedNodes.add(nestedIt.getFirst());
			else
				if (counter.getGraph() == null)
				{
					target.reInsertNode(counter);
				}
			nestedIt.next();
		}

		// the edges that have already been handled
		final HashSet visitedArcs = new HashSet();

		final EdgeList tail = new EdgeList();

		// restore edges between the nodes of this operation
		nestedIt = this.edges.newCursor();
		// This pass runs after all node reinsertions, so the end node checks below already see
		// reinserted nodes as members of the target.
		while (nestedIt.hasCurrent())
		{
			final ArcIterator arcs = nestedIt.getFirst().newLinkedCursor();
			while (arcs.hasCurrent())
			{
				// An edge between two nodes of this operation can be reached from both of its end
				// nodes; the visited set handles it only once.
				if (visitedArcs.contains(arcs.getNode()))
				{
					arcs.next();
					continue;
				}
				else
				{
					final app.graph.Node tn =
						arcs.getNode().opposite(nestedIt.getFirst());
					// Edges to nodes outside this operation are skipped and never marked as
					// visited.
					if (recentNodeSet.contains(tn))
					{
						visitedArcs.add(arcs.getNode());

						// a detached counterpart is only reinserted if both
						// of its end nodes belong to the target graph
						final app.graph.Arc counter;
						if ((counter = GraphEditor.findArcCounterpart(
							this.editor, this.graph, arcs.getNode(), target)) == null
							|| (counter.getGraph() != null
							&& counter.getGraph() != target) ||
							counter.getGraph() == null && (counter.getSource() == null
							|| counter.getSource().getGraph() != target
							|| counter.getTarget() == null
							|| counter.getTarget().getGraph() != target))
							tail.add(arcs.getNode());
						else
							if (counter.getGraph() == null)
							{
								target.reInsertEdge(counter);
							}
					}
				}
				arcs.next();
			}
			nestedIt.next();
		}

		// copy all remaining nodes and edges into the target graph
		final FilteredGraphCopier copier = new FilteredGraphCopier(editor,
			GraphEditor.copyFactory(editor, target),
			GraphEditor.restrictionFor(this.editor, target));
		// Without a restorer, the copied elements are recorded nowhere.
		copier.copyGraph(this.graph, detachedNodes.newCursor(), tail
			.listCursor(), target,
			restorer != null ? restorer.edges : null, null);
	}


}
