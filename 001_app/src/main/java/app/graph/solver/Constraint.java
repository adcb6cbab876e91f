package app.graph.solver;

/**
 * Compactor raises from's offset to at least to's offset minus cost.
 */
public class Constraint
{
	protected Node2 from;
	protected Node2 to;
	protected double cost;


	public Constraint(Node2 from, Node2 to, double cost)
	{
		this.from = from;
		this.to = to;
		this.cost = cost;
	}

	public Node2 getFrom()
	{
		return from;
	}

	public Node2 getTo()
	{
		return to;
	}

	public double getCost()
	{
		return cost;
	}
}
