package app.layout.orthogonal.partition;

import app.graph.ArcIterator;
import app.graph.CapacityMap;
import app.graph.Node;
import app.graph.NodeList;
import app.layout3.OrthogonalEmbedding;
import app.layout3.Stage;

/**
 * Stage that exposes a node list, an arc iterator and two end nodes, and writes flags into a map
 * the caller supplies.
 */
public interface PairModel extends Stage
{
	public abstract NodeList getEdgeSet();

	/**
	 * Runs the model on the embedding.
	 */
	public void bind(OrthogonalEmbedding embedding);

	/**
	 * The arcs left to route after the run.
	 */
	public NodeList getEdgeList();

	public abstract ArcIterator getNodeIterator();

	public void visit(EdgeChainLayout model);

	public abstract void assignFlags(CapacityMap excess);
	
	public Node getSourceNode();
	
	public Node getTargetNode();

}
