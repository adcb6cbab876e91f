/*
 * Carries one segment of the solver: a graph vertex with its index and side, an EdgeList of nodes,
 * and prev and next neighbours on the other filter. Solver orders and links segments by their rank
 * and by the ranks of those neighbours. The edge list's first and last entries are what
 * GraphBuilder, isCrossing and isRedundant compare. The static stopping flag is shared by all
 * instances.
 */
package app.graph.solver;

import java.util.Iterator;

import app.graph.EdgeList;
import app.graph.Node;

public class FilterNode {
	public static final short KIND_LEFT = 0;
	public static final short KIND_RIGHT = 1;

	private Node vertex;
	private Node twin;
	private int index;
	/**
	 * KIND_LEFT (0) or KIND_RIGHT (1); isKindA tests 0 and isKindB tests 1, so any other value
	 * answers false to both.
	 */
	private short side;
	/**
	 * Set together by setLinks; GraphBuilder points them at the nodes of the opposite filter that
	 * hold the first and last entries of edges.
	 */
	private FilterNode prev;
	private FilterNode next;
	private EdgeList edges;
	/**
	 * Written through setRank, as Compactor does, and read as the segment's position by Solver's
	 * sweep and by GraphBuilder.costDelta.
	 */
	private int rank;
	private int depth = 0;
	private int visit = 0;
	/**
	 * Solver adds order and extra into a link's weight when two segments share neither prev nor
	 * next.
	 */
	private int extra = 0;
	private int order = 0;
	/**
	 * Read by loops across this package, which break or return early once it is true.
	 */
	public static boolean stopping = false;

	public FilterNode(Node vertex, int index, short side)
	{
		this.vertex = vertex;
		this.index = index;
		this.side = side;
		this.edges = new EdgeList();
	}

	public void addEdge(Node edge)
	{
		edges.add(edge);
	}

	public void setTwin(Node node)
	{
		twin = node;
	}

	public Node getTwin()
	{
		return twin;
	}

	public Node getVertex()
	{
		return vertex;
	}

	public int getIndex()
	{
		return index;
	}

	public short getSide()
	{
		return side;
	}

	public boolean isKindB()
	{
		return side == 1;
	}

	public boolean isKindA()
	{
		return side == 0;
	}

	public void setLinks(FilterNode prev, FilterNode next)
	{
		this.prev = prev;
		this.next = next;
	}

	public FilterNode getPrev()
	{
		return prev;
	}

	public FilterNode getNext()
	{
		return next;
	}

	public void setExtra(int extra)
	{
		this.extra = extra;
	}

	public int getRank()
	{
		return rank;
	}

	public void setVisit(int visit)
	{
		this.visit = visit;
	}

	public int getVisit()
	{
		return visit;
	}

	public int getExtra()
	{
		return extra;
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public int getDepth()
	{
		return depth;
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	public void setRank(int rank)
	{
		this.rank = rank;
	}

	public Node getFirstEdge()
	{
		return (Node) edges.first();
	}

	public Node getLastEdge()
	{
		return (Node) edges.last();
	}

	public EdgeList getEdges()
	{
		return edges;
	}

	/**
	 * Returned as a double; Solver.isRedundant compares it with 2.0.
	 */
	public double getEdgeCount()
	{
		return (double) edges.size();
	}

	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		String sep = "";

		{ Iterator ei = edges.iterator();

			while (ei.hasNext()) {
				buf.append(sep);
				Object obj = ei.next();

				buf.append(obj);
				sep = "-";

				// Once stopping is set this returns the separator "-" instead of the text built so
				// far.
				if (FilterNode.stopping) return sep;


				if (FilterNode.stopping) break; }
				}return buf.toString();
			}
			}
