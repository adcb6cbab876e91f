/*
 * Tests whether a host holds a listed value for one Flags source, with reverse inverting the test.
 * A SettingEditor qualifies when it is bound to that exact source and its value is in the
 * collection. An ItemCollection is tested by running the same test on each element in turn.
 */
package app.table.editor;

import java.util.Collection;

/*package*/
class ValueSetFilter implements CollectionFilter {
	private final boolean reverse;
	private final Flags source;
	private final Collection values;
	private final ConstraintBuilder constraintBuilder;

	ValueSetFilter(ConstraintBuilder constraintBuilder, boolean reverse,
	             Flags source, Collection values) {
		this.constraintBuilder = constraintBuilder;
		this.reverse = reverse;
		this.source = source;
		this.values = values;
	}

	public boolean matches(ComponentHost subject) {
		final int debugLevel = Flags.debugLevel;
		if (subject instanceof ItemCollection) {
			// subject matches, if one of the items contained in the collection matches the condition.
			final ItemCollection coll = (ItemCollection) subject;
			// Element results already include the reverse flip: with reverse set, an element with
			// a listed value yields false and one with another value yields true, which makes the
			// collection return false; only a collection whose elements all yield false returns
			// true.
			for (int i = 0; i < coll.size(); i++) {
				boolean matches = matches(coll.get(i));
				if (debugLevel != 0) {
					return matches;
				}
				if (matches) {
					return !reverse;
				}
			}
			return reverse;
		} else {
			if ((subject instanceof SettingEditor) &&
			        (((SettingEditor) subject).getFlags() == source)) {
				final Object value = ((SettingEditor) subject).getValue();
				return values.contains(value) ^ reverse;
			} else {
				return reverse;
			}
		}
	}

	/**
	 * Adds the single Flags source this filter reads.
	 */
	public void addTo(Collection subjects) {
		subjects.add(source);
	}
}
