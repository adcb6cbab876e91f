package app.config;

import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Comparisons of primitive values, and a merge sort with an insertion-sort cutoff. Equal elements keep their relative order, because both
 * the insertion step and the merge move an element only when it compares strictly greater.
 */
public class ArraySorter {

    private static final int insertionThreshold = 8;
    private static final Comparator defaultComparator = new DefaultComparator();

    private ArraySorter() {
    }

    /**
     * -1, 0 or 1 as the first value is less than, equal to or greater than the second.
     */
    public static int compare(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * Orders doubles as Double.compare does: -0.0 before 0.0, NaN last.
     */
    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    public static int compareInts(int a, int b) {
        return compare(a, b);
    }

    public static int compareDoubles(double a, double b) {
        return compare(a, b);
    }

    public static int compareValues(double a, double b) {
        return compare(a, b);
    }

    public static void sort(List list, Comparator comparator) {
        Object[] a = list.toArray();
        sortSubrange(a, 0, a.length, comparator);
        // Writes the sorted copy back through the iterator, so the list must support
        // ListIterator.set.
        ListIterator i = list.listIterator();
        for (int j = 0, n = a.length; j < n; j++) {
            i.next();
            i.set(a[j]);
        }
    }

    public static void sort(Object[] a, Comparator c) {
        sortSubrange(a, 0, a.length, c);
    }

    public static void sortRange(Object[] a, int fromIndex, int toIndex,
            Comparator comparator) {
        sortSubrange(a, fromIndex, toIndex, comparator);
    }

    public static void sort(Object[] a, int fromIndex, int toIndex, Comparator comparator) {
        sortSubrange(a, fromIndex, toIndex, comparator);
    }

    private static void sortSubrange(Object[] a, int fromIndex, int toIndex,
            Comparator comparator) {
        // aux holds only the sorted range. The offset -fromIndex maps array index lo to aux index
        // lo - fromIndex, so aux stays as small as the range.
        Object[] aux = new Object[toIndex - fromIndex];
        mergeSortRange(a, aux, fromIndex, toIndex - 1,
                       -fromIndex,
                       comparator != null ? comparator : defaultComparator);
    }

    private static void mergeSortRange(Object[] a, Object[] aux, int lo, int hi,
            int off, Comparator c) {
        // hi is inclusive, so runs of up to 8 elements (hi - lo < 8) use insertion sort.
        if (hi - lo < insertionThreshold) {
            // Insertion sort on smallest arrays
            for (int i = lo + 1, end = hi + 1; i < end; i++) {
                Object t = a[i];
                int j = i;
                for (; j > lo && c.compare(a[j - 1], t) > 0; j--) {
                    a[j] = a[j - 1];
                }
                a[j] = t;
            }
        } else {
            int mid = (lo + hi) / 2;
            mergeSortRange(a, aux, lo, mid, off, c);
            mergeSortRange(a, aux, mid + 1, hi, off, c);

            // If list is already sorted, don't do a merge
            if (c.compare(a[mid], a[mid + 1]) <= 0) {
                return;
            }

            // Copy both halves into the auxiliary array, the second one reversed,
            // then merge them back from both ends
            System.arraycopy(a, lo, aux, off + lo, mid - lo + 1);
            // The right half goes into aux in reverse. For example, with lo=0, mid=1, hi=3, a[2]
            // lands at aux[3] and a[3] at aux[2].
            for (int i = mid; i < hi; i++) {
                aux[off + hi + mid - i] = a[i + 1];
            }
            for (int j = off + lo, k = off + hi, end = hi + 1, i = lo; i < end;) {
                // k walks down from the high end. Once j passes mid, only the right half is left,
                // so that bound also keeps the left side from overrunning.
                a[i++] = j <= off + mid && c.compare(aux[j], aux[k]) <= 0 ? aux[j++] : aux[k--];
            }
        }
    }

    /**
     * Orders keys by the integer the values give each, smallest first.
     */
    public static Comparator comparatorFor(final app.graph.Attributes values) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return ArraySorter.compare(values.getInt(a), values.getInt(b));
            }
        };
    }

    /**
     * Orders arcs by the integer the values give their targets, smallest first.
     */
    public static Comparator toOrder(final app.graph.IntMap values) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return ArraySorter.compare(values.getInt(((app.graph.Arc) a).getTarget()),
                    values.getInt(((app.graph.Arc) b).getTarget()));
            }
        };
    }
}
