package app.layout.orthogonal.partition;

import app.layout.core.Listener;

/**
 * Listener that is handed the EdgeChainLayout through visit.
 */
public interface PairListener extends Listener
{
	public void visit(EdgeChainLayout model);
}
