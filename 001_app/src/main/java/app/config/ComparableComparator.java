/*
 * Orders objects by natural order and requires the first argument to implement Comparable.
 */
package app.config;

class ComparableComparator implements ElementComparator {
	public int compare(Object o1, Object o2) {

		Comparable c1 = (Comparable) o1;
		return c1.compareTo(o2);
	}
}
