package io.graphml;

import java.util.HashMap;
import java.util.Map;

public class NamedCache {

	private String name = "";
	private final Map entries = new HashMap();

	/**
	 * Gets the name of this cache.
	 *
	 * @return the name of this cache
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the cache.
	 *
	 * @param name the name for the cache
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns a stored entry.
	 *
	 * @param key the key of the entry
	 * @return the entry stored under the passed key
	 */
	public CacheItem getEntry(Object key) {
		return (CacheItem) entries.get(key);
	}

	/**
	 * Stores an entry.
	 *
	 * @param key the key under which to store the entry
	 * @param value the entry to store
	 */
	public void putEntry(Object key, CacheItem value) {
		entries.put(key, value);
	}

	/**
	 * Removes an entry from this cache.
	 *
	 * @param key the key of the entry to remove
	 */
	public void removeEntry(Object key) {
		entries.remove(key);
	}

	/**
	 * Resets this cache, clearing its name and all entries.
	 */
	public void reset() {
		this.name = "";
		entries.clear();
	}

}
