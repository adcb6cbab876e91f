package app.overlay;

import app.config.CopyFactory;

/**
 * An undo/redo implementation that copies the nodes of
 * this operation into a target graph.
 */
final class NodeInsertOp extends AbstractEdgeCollector
{

	/** The edit session that controls this operation. */
	private final GraphEditor editor;

	/**
	 * Creates a new node insertion operation.
	 * @param editor the edit session
	 * @param edges the graph of this operation
	 */
	NodeInsertOp(GraphEditor editor, app.graph.Graph edges)
	{
		super(edges);
		this.editor = editor;
	}



	/**
	 * Creates a new node insertion operation.
	 * @param editor the edit session
	 * @param edges the graph of this operation
	 * @param nodes the initial node that will be inserted
	 */
	NodeInsertOp(GraphEditor editor, app.graph.Graph edges,
		app.graph.Node nodes)
	{
		super(edges, nodes);
		this.editor = editor;
	}



	@Override

	public GraphEdit copy(final app.graph.Graph target)
	{
		final NodeInsertOp action =
			new NodeInsertOp(this.editor, target);
		// The copier fills the new action with the inserted elements, so it describes what this
		// call added.
		this.insertNodes(target, action);
		return action;
	}



	@Override

	public void apply(final app.graph.Graph target)
	{
		this.insertNodes(target, null);
	}



	/**
	 * Copies the nodes of this operation into the target graph.
	 * @param target the graph into which the nodes are copied
	 * @param restorer if not null, the action whose node set receives
	 *   the copied elements
	 */
	private void insertNodes(final app.graph.Graph target,
		final NodeInsertOp restorer)
	{
		final CopyFactory copyFactory =
			GraphEditor.copyFactory(this.editor, target);
		// Unlike NodeRetainMove, the restriction is always looked up here, whatever the editor's
		// current graph is.
		final Edge2 resumption = GraphEditor.restrictionFor(this.editor, target);
		final FilteredGraphCopier copier =
			new FilteredGraphCopier(this.editor, copyFactory, resumption);
		// Only the nodes of this operation are passed; no separate arc set is given to the copier.
		copier.copyEdgesInto(this.graph, this.edges
			.newCursor(), target, restorer != null ? restorer.edges : null);
	}


}
