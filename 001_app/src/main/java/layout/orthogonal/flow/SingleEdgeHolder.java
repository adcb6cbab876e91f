/*
 * Wraps a single node and returns that same node for head, tail, source and target alike.
 */
package layout.orthogonal.flow;

import app.graph.Node;

/*package*/ class SingleEdgeHolder implements Anchors
{
	SingleEdgeHolder(Node edge)
	{
		this.edge = edge ;
	}

	public Node getHead()
	{
		return edge ;
	}

	public Node getTail()
	{
		return edge ;
	}

	public Node getSource()
	{
		return edge ;
	}

	public Node getTarget()
	{
		return edge ;
	}

	Node edge ;
}
