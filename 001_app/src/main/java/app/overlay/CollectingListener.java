/*
 * Gathers arcs into a caller-supplied collection during edge operations. canInsertBend and
 * removeNode record nodes in the shared set, and insertBend later checks that set, so the
 * recording calls must come first for the target test to match.
 */
package app.overlay;

import java.util.Collection;

import app.graph.Arc;
import app.graph.Node;

class CollectingListener implements EdgeOperations
{

	private final Collection set;

	private final Collection collecting;

	private final int limit;

	CollectingListener(Collection col, Collection collecting, int limit)
	{
		this.set = col;
		this.collecting = collecting;
		this.limit = limit;
	}

	public void setRoutingMode(int mode)
	{
	}

	public boolean supportsMode(int mode)
	{
		// Supports all modes
		return true;
	}

	public void insertBend(Node src, Arc e, Node trg, int index)
	{
		// A limit below 1 disables the bound, so every arc is collected; with limit 3, index 2 is
		// collected, while index 3 is collected only if trg was recorded.
		if (limit < 1 || index < limit || set.contains(trg))
		{
			collecting.add(e);
		}
	}

	public boolean canInsertBend(Node source, Arc e, Node target, int bends)
	{
		if (limit < 1 || bends < limit)
		{
			set.add(target);
		}
		return true;
	}

	public void removeNode(Node node)
	{
		set.add(node);
	}

}
