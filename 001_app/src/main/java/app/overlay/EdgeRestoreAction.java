package app.overlay;

/**
 * A step that marks the index of a node and detaches the node
 * through its group creator.
 */
final class EdgeRestoreAction implements ItemIterator
{

	private final app.graph.Node edge;

	private final GroupNodeCreator groupCreator;


	EdgeRestoreAction(final GroupNodeCreator groupCreator, final app.graph.Node edge)
	{
		this.groupCreator = groupCreator;
		this.edge = edge;
	}



	public boolean hasMore()
	{
		// The index is marked before the node is detached, and hasMore always reports completion
		// after a single call.
		this.groupCreator.indexBits.set(edge.getIndex());
		this.groupCreator.detachNode(this.edge);
		return true;
	}


}
