package app.overlay;

import app.graph.ArcIterator;

/**
 * An auxiliary step, which searches the arcs of a node for
 * arcs to be queued at the node creator.
 */
final class PendingEdgeCheck implements ItemIterator
{

	/** The cursor over the edges of the node. */
	private final ArcIterator arcs;

	/**
	 * The node creator which maintains a pending node list
	 * for the current context.
	 */
	private final NodeCreator nodeCreator;

	/**
	 * Creates a new arc check.
	 * @param nodeCreator the node creator that receives queued arcs
	 * @param node the node whose edges are checked
	 */
	PendingEdgeCheck(NodeCreator nodeCreator,
		app.graph.Node node)
	{
		this.nodeCreator = nodeCreator;
		// The cursor is created once, so repeated hasMore calls resume where the previous call
		// stopped.
		this.arcs = node.newEdgeCursor();
	}



	/**
	 * Queues arcs while no pending nodes exist.
	 * @return {@code true} if all arcs have been processed
	 */
	public boolean hasMore()
	{
		// The scan halts as soon as any node is pending and resumes on a later call.
		while (this.arcs.hasCurrent() && this.nodeCreator.pendingNodes.isEmpty())
		{
			final app.graph.Arc arc = this.arcs.getNode();

			// queue arcs whose source is marked, and self loops
			if (this.nodeCreator.indexBits.get(arc.getSource().getIndex()) || arc.isLoop())
				this.nodeCreator.queue(arc);
			this.arcs.next();
		}
		// True only when the cursor is exhausted; an interrupted scan returns false.
		return !this.arcs.hasCurrent();
	}


}
