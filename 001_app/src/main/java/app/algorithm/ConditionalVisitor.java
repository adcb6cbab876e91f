package app.algorithm;

import app.graph.Attributes;
import app.graph.CapacityMap;
import app.config.AbstractFilter;

/**
 * A data provider that passes values on to a target map only for keys
 * accepted by the given condition.
 */
class ConditionalVisitor extends AbstractFilter
{
	CapacityMap target;
	Attributes condition;

	/**
	 * Create a new conditional data provider.
	 *
	 * @param map       the target map
	 * @param condition the condition for filtering keys
	 */
	ConditionalVisitor(CapacityMap map, Attributes condition)
	{
		target = map;
		this.condition = condition;
	}

	public void set(Object key, Object value)
	{
		// Values for rejected keys are dropped and the target map is left unchanged.
		if (condition.getBool(key))
		{
			target.set(key, value);
		}
	}
}
