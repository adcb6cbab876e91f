package app.overlay;

import app.graph.ArcIterator;
import app.graph.Bundle;
import app.graph.EdgeList;
import app.graph.NodeIterator;
import app.config.CopyFactory;

/**
 * A {@code GraphEdit} that makes a target graph match the nodes and
 * edges of the graph of this operation. Local nodes and edges without
 * a counterpart, or whose retention is rejected, are removed; missing
 * counterparts are copied into the target graph.
 */
final class NodeRetainMove extends AbstractGraphEdit
{

	/** The edit view which controls the move. */
	private final GraphEditor editor;



	/**
	 * Creates a new node retention operation.
	 * @param editor the edit view which controls this move
	 * @param edges the graph whose nodes and edges will be retained
	 *  in a target graph
	 */
	NodeRetainMove(GraphEditor editor, app.graph.Graph edges)
	{
		super(edges);
		this.editor = editor;
	}



	/**
	 * Applies this operation to the target graph and creates
	 * a new operation for that graph.
	 * @param target the graph to which this operation is applied
	 * @return a new operation for the target graph
	 */
	@Override
	public GraphEdit copy(app.graph.Graph target)
	{
		// The target is changed before the new operation is created, so the returned operation
		// refers to the already updated target.
		this.processMove(target);
		return new NodeRetainMove(this.editor, target);
	}



	/**
	 * Applies a move for the nodes and edges in the graph.
	 * This will also restore and remove any nodes or edges
	 * as appropriate.
	 * @param target the graph for which the move
	 *   is to be processed
	 */
	@Override
	public void apply(final app.graph.Graph target)
	{
		this.processMove(target);
	}



	/**
	 * Brings the target in line with this.graph in four passes: local nodes, then local arcs are
	 * removed, then missing nodes and arcs are collected and copied. Each removal pass first
	 * queues its elements and removes them only after the scan, so no cursor runs over the graph
	 * it is changing.
	 */
	private void processMove(final app.graph.Graph target)
	{
		// the restriction is only consulted when this operation
		// belongs to the editor's current graph
		final Edge2 resumption =
			this.graph == GraphEditor.currentGraph(this.editor)
			? GraphEditor.restrictionFor(this.editor, target) : null;

		final Bundle queue = new Bundle();

		// collect any local node that has no counterpart
		// or whose retention is rejected
		NodeIterator it = target.nodeCursor();
		while (it.hasCurrent())
		{
			final app.graph.Node counter = GraphEditor.findNodeCounterpart(
				this.editor, target, it.getFirst(), this.graph);
			if (counter == null || resumption != null && !resumption.
				acceptRetention(counter))
			{
				queue.add(it.getFirst());
			}
			it.next();
		}

		it = queue.newCursor();
		// remove the collected nodes
		while (it.hasCurrent())
		{
			target.removeNode(it.getFirst());
			it.next();
		}

		// collect any local arc that has no counterpart
		// or whose retention is rejected
		final EdgeList edgeList = new EdgeList();

		ArcIterator ti = target.arcCursor();
		while (ti.hasCurrent())
		{
			final app.graph.Arc counter = GraphEditor.findArcCounterpart(
				this.editor, target, ti.getNode(), this.graph);
			if (counter == null || resumption != null && !resumption.
				acceptRetention(counter))
			{
				edgeList.add(ti.getNode());
			}
			ti.next();
		}

		ti = edgeList.listCursor();
		// remove the collected arcs
		while (ti.hasCurrent())
		{
			target.removeArc(ti.getNode());
			ti.next();
		}

		// scan for nodes that are not part of the target graph yet
		final Bundle insertedNodes = new Bundle();
		it = this.graph.nodeCursor();
		while (it.hasCurrent())
		{
			// The restriction is only asked about insertion when one exists; with no restriction
			// every node without a counterpart is collected.
			if (GraphEditor.findNodeCounterpart(
				this.editor, this.graph, it.getFirst(), target) == null)
				if (resumption == null ||
					resumption.acceptInsertion(it.getFirst()))
				{
					insertedNodes.add(it.getFirst());
				}
			it.next();
		}

		// scan for edges that are not part of the target graph yet
		final EdgeList insertedEdges = new EdgeList();
		ti = this.graph.arcCursor();
		while (ti.hasCurrent())
		{
			if (GraphEditor.findArcCounterpart(this.editor, this.graph,
				ti.getNode(), target) == null)
				if (resumption == null ||
					resumption.acceptInsertion(ti.getNode()))
				{
					insertedEdges.add(ti.getNode());
				}
			ti.next();
		}


		// Both sets were collected before any copy is made, so the scans above never see elements
		// that this copy adds to the target.
		final CopyFactory copyFactory =
			GraphEditor.copyFactory(this.editor, target);
		final FilteredGraphCopier copier =
			new FilteredGraphCopier(this.editor, copyFactory, resumption);
		// copy the missing nodes and edges into the target graph
		copier.copyGraph(this.graph, insertedNodes.newCursor(), insertedEdges
			.listCursor(), target, null, null);
	}


}
