/*
 * An AbstractFilter whose getInt answers 0 for every key.
 */
package app.graph.solver;

import app.config.AbstractFilter;

class ZeroInt extends AbstractFilter
		{
	private final MajorizationStep owner;


	ZeroInt(MajorizationStep owner)
	{
	this.owner = owner;
	}


		public int getInt(Object key) {
			return 0;
		}
	}
