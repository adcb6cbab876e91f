package app.overlay;

import app.graph.ArcIterator;

/**
 * An operation that removes the counterparts of its edges from a
 * target graph. A restriction, if present, decides which edges
 * may be removed.
 */
final class RemoveEdgesOperation extends EdgeCollector
{

	/** The edit session that controls this operation. */
	private final GraphEditor editor;

	/**
	 * Creates a new removal operation.
	 * @param editor the edit session
	 * @param edges the graph for which that operation will be executed
	 */
	RemoveEdgesOperation(GraphEditor editor, app.graph.Graph edges)
	{
		super(edges);
		this.editor = editor;
	}



	/**
	 * Creates a new removal operation for the initial
	 * given arc. Other arcs can be appended later on.
	 * @param editor the edit session
	 * @param edges the graph for which that operation will be executed
	 * @param element the element that is entered initially
	 */
	RemoveEdgesOperation(GraphEditor editor, app.graph.Graph edges, app.graph.Arc element)
	{
		super(edges, element);
		this.editor = editor;
	}



	/**
	 * Applies this operation to the target graph and creates a new
	 * operation that records the removed edges.
	 * @param target the graph from which the edges are removed
	 * @return the new operation
	 */
	@Override
	public GraphEdit copy(app.graph.Graph target)
	{
		final RemoveEdgesOperation entity =
			new RemoveEdgesOperation(this.editor, target);
		// The returned operation records only edges that were actually removed, so it may hold
		// fewer edges than this one.
		this.removeEdges(target, entity);
		return entity;
	}



	@Override
	public void apply(final app.graph.Graph target)
	{
		this.removeEdges(target, null);
	}



	/**
	 * Removes the counterparts of the edges of this operation.
	 * @param target the graph from which the edges are removed
	 * @param entity if not {@code null}, an entity that records
	 *  the removed edges
	 */
	private void removeEdges(app.graph.Graph target,
		RemoveEdgesOperation entity)
	{
		// Looked up once per call; with no restriction every edge may be removed.
		final Edge2 restriction = GraphEditor.restrictionFor(this.editor, target);

		final ArcIterator in = this.edges.listCursor();
		while (in.hasCurrent())
		{
			// the restriction applies only to removal
			if (restriction == null || restriction.acceptRemoval(in.getNode()))
			{
				// The restriction is asked about this operation's own arc, not about its
				// counterpart in the target.
				final app.graph.Arc local = GraphEditor.findArcCounterpart(this.editor,
					this.graph, in.getNode(), target);
				// Arcs without a counterpart in the target are skipped and not recorded.
				if (local != null)
				{
					target.removeArc(local);
					if (entity != null)
						entity.addEdge(local);
				}
			}
			in.next();
		}
	}


}
