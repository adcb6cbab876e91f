package app.layout.organic;

import app.config.AbstractFilter;

/**
 * A key mapper that maps every key to itself.
 */
class IdentityKeyMapper extends AbstractFilter {

	private final LayoutDriver driver;

	IdentityKeyMapper(LayoutDriver driver) {
		this.driver = driver;
	}

	public Object get(Object key) {
		// Every key, including null, is returned unchanged.
		return key;
	}
}
