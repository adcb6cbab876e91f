/*
 * An AbstractFilter whose getInt reports the same fixed maxCap for every key it is given.
 */
package app.graph.solver;

import app.config.AbstractFilter;

class CapLimit extends AbstractFilter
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
