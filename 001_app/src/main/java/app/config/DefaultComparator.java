/*
 * Compares by natural order by casting the first argument to Comparable, so a null or
 * non-comparable first argument throws.
 */
package app.config;

import java.util.Comparator;

final class DefaultComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        return ((Comparable) o1).compareTo(o2);
    }
}
