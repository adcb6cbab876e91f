/*
 * Holds a weighted link from one FilterNode to another; the constructor sets all three fields and
 * the class offers no setters.
 */
package app.graph.solver;

public class Constraint
{
	protected FilterNode from;
	protected FilterNode to;
	protected double cost;


	public Constraint(FilterNode from, FilterNode to, double cost)
	{
		this.from = from;
		this.to = to;
		this.cost = cost;
	}

	public FilterNode getFrom()
	{
		return from;
	}

	public FilterNode getTo()
	{
		return to;
	}

	public double getCost()
	{
		return cost;
	}
}
