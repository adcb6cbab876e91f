/*
 * Holds four nodes, each set through its own setter, and returns them as head, tail, source and
 * target in that order; a node that has not been set reads as null.
 */
package layout.orthogonal.flow;

import app.graph.Node;

/*package*/ class QuadEdgeHolder implements Anchors
{
	void setFirstEdge(Node edge) { this.firstEdge = edge ; }
	void setSecondEdge(Node edge) { this.secondEdge = edge ; }
	void setThirdEdge(Node edge) { this.thirdEdge = edge ; }
	void setFourthEdge(Node edge) { this.fourthEdge = edge ; }

	public Node getHead()
	{
		return firstEdge ;
	}

	public Node getTail()
	{
		return secondEdge ;
	}

	public Node getSource()
	{
		return thirdEdge ;
	}

	public Node getTarget()
	{
		return fourthEdge ;
	}

	Node firstEdge ;
	Node secondEdge ;
	Node thirdEdge ;
	Node fourthEdge ;
}
