package app.overlay;

import app.graph.EdgeList;

/**
 * An abstract base for edge collections that correspond to a specified graph.
 */
abstract class EdgeCollector extends AbstractGraphEdit
{

	/** The edges that are managed by this instance. */
	final EdgeList edges;

	/**
	 * Creates a new edge collector for the specified graph.
	 * @param graph the graph for which that collector is created
	 */
	EdgeCollector(final app.graph.Graph graph)
	{
		super(graph);
		this.edges = new EdgeList();
	}



	/**
	 * Creates a new edge collector for the specified graph.
	 * The first edge is added with the constructor. Other edges
	 * can be appended later on.
	 * @param graph the graph for which that collector is created
	 * @param edge the first edge to be added
	 */
	EdgeCollector(final app.graph.Graph graph, final app.graph.Arc edge)
	{
		super(graph);
		// The list starts with the given edge; further edges are appended with addEdge.
		this.edges = new EdgeList(edge);
	}



	/**
	 * Adds the edge to the list of edges managed by this
	 * instance.
	 * @param edge the edge to be added
	 */
	void addEdge(final app.graph.Arc edge)
	{
		// No duplicate check is made here; the same edge may be added more than once.
		this.edges.add(edge);
	}


}
