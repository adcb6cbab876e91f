package app.graphml.writer;

import java.util.Comparator;

/**
 * Order comparator for {@link KeyBinding} instances
 */
class BindingOrderComparator implements Comparator {
	private final BindingRegistry registry;

	BindingOrderComparator(final BindingRegistry registry) {
		this.registry = registry;
	}


	/**
	 * Orders by key name only; two bindings with equal key names compare as equal, and a null name
	 * throws.
	 */
	public int compare(final Object a, final Object b) {
		KeyBinding first = (KeyBinding) a;
		KeyBinding second = (KeyBinding) b;

		// Sort by key name
		return (first.getKey().getName()).compareTo(second.getKey().getName());
	}
}
