/*
 * Holds an immutable pair of references with null-aware equality and hashing. Longer tuples are
 * built by nesting further pairs in the second slot.
 */
package app.config;

import java.io.Serializable;

public final class Pair implements Serializable {

    public final Object first;
    public final Object second;

    public Pair(Object firstArg, Object secondArg) {
        first = firstArg;
        second = secondArg;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (obj instanceof Pair) {
            Pair pair = (Pair) obj;
            // Each element compares with equals when it is non-null and matches only null
            // otherwise, which covers the same cases that hashCode splits on.
            return (first != null ? first.equals(pair.first)
                : pair.first == null) && (second != null ? second.equals(pair.second)
                : pair.second == null);
        }
        return false;
    }

    public final int hashCode() {
        if (first != null) {
            if (second != null) {
                // Operator precedence makes this first ^ (second >>> 1), so swapping the elements
                // usually changes the hash. For example, hashes 4 and 6 give 4 ^ 3 = 7, while the
                // swapped pair gives 6 ^ 2 = 4.
                return first.hashCode() ^ second.hashCode() >>> 1;
            }
            return first.hashCode();
        }
        
        if (second != null) {
            return second.hashCode() >>> 1;
        }
        // Fixed hash for a pair whose two elements are both null; such a pair equals only another
        // all-null pair.
        return 666;
    }

    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(50);
        stringBuffer.append('[');
        stringBuffer.append(first);
        stringBuffer.append(':');
        stringBuffer.append(second);
        stringBuffer.append(']');
        return stringBuffer.toString();
    }

    public static final Object of(Object o1, Object o2) {
        return new Pair(o1, o2);
    }

    public static final Object of(Object o1, Object o2, Object o3) {
        // Three values nest as [o1:[o2:o3]], so equality and hashing recurse through the nested
        // pairs element by element.
        return new Pair(o1, new Pair(o2, o3));
    }

    public static final Object of(Object o1, Object o2, Object o3, Object o4) {
        return new Pair(o1, new Pair(o2, new Pair(o3, o4)));
    }

    public static final Object of(Object o1, Object o2, Object o3, Object o4, Object o5) {
        return new Pair(o1, new Pair(o2, new Pair(o3, new Pair(o4, o5))));
    }
}
