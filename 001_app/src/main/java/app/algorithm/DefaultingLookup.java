package app.algorithm;

import app.config.AbstractFilter;
import app.graph.Arc;
import app.graph.Attributes;
import app.layout2.PortConstraint;

/**
 * A port constraint lookup where unspecified entries fall back to a default.
 */
final class DefaultingLookup extends AbstractFilter
{
	/**
	 * One shared constraint instance is used for every self loop.
	 */
	private static final PortConstraint DEFAULT_VALUE = PortConstraint.of((byte) 0);
	private final PortConstraint fallback;
	private final Attributes lookup;

  	DefaultingLookup(PortConstraint fallback, Attributes lookup)
  	{
  		this.fallback = fallback;
  		this.lookup = lookup;
  	}

	/**
	 * Returns the entry of the delegate lookup if defined. Otherwise self loops get a
	 * shared default constraint and other edges the given fallback.
	 */
	public Object get(Object key)
	{
    Object lookup = null;
    // A null delegate is allowed. Then only the defaults apply.
    if (this.lookup != null)
			lookup = this.lookup.get(key);

		// Entries from the delegate win, even for self loops.
		if (lookup != null)
		{
			return lookup;
		}

		// Keys with no delegate entry must be edges, or the cast throws.
		return ((Arc) key).isLoop() ? DEFAULT_VALUE : fallback;
	}
}
