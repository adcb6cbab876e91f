package app.graph.solver;

import app.config.AbstractDataProvider;

/**
 * Answers maxCap for every key; owner is stored but never read here.
 */
class CapLimit extends AbstractDataProvider
	{
private final MajorizationStep owner;
private final int maxCap;

	CapLimit(MajorizationStep owner, int maxCap)
	{
	this.owner = owner;
	this.maxCap = maxCap;
	}

	public int getInt(Object n)
	{
	return maxCap;
	}
	}
