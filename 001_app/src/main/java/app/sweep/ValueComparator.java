package app.sweep;

import app.graph.IntMap;
import java.util.Comparator;

/**
 * A {@link Comparator} that orders objects according to the double values provided
 * by an {@link IntMap}. Smaller values will be returned first if ascending
 * order is desired, larger values if descending order is desired.
 */
class ValueComparator implements Comparator
{
    //~ Instance/static variables ..............................................

    /** The map that provides the values. */
    private IntMap valueProvider;

    /** Whether or not to sort in descending order. */
    private boolean descending;

  //~ Constructors ...........................................................

    /**
     * Creates a new ValueComparator instance.
     *
     * @param valueProvider the map that provides the values used for sorting
     * @param descending    whether or not to sort in descending order
     */
    ValueComparator(IntMap valueProvider, boolean descending)
    {
        this.valueProvider = valueProvider;
        this.descending    = descending;
    }
  //~ Methods ................................................................

    /**
     * Compares its two arguments for order.  Returns a negative integer, zero,
     * or a positive integer as the first argument is less than, equal to, or
     * greater than the second (reversed in descending order).
     *
     * @param a the first object to be compared.
     * @param b the second object to be compared.
     *
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     */
  public int compare(Object a, Object b)
  {
    // AS_IS is the result when the first value is smaller: -1 ascending, 1 descending, so both
    // orders share one comparison.
    int AS_IS = (descending ? 1 : -1);
    int flipped = (descending ? -1 : 1);
    // Values are read on every call and never cached, so the map must not change while a sort runs
    // or the order becomes inconsistent.
    double va = valueProvider.getDouble(a);
    double vb = valueProvider.getDouble(b);

    // NaN is neither less nor greater than anything, so a NaN value compares equal to every other
    // value and can break sort transitivity.
    if (va < vb)
    {
      return AS_IS;
    }
    else if (va > vb)
    {
      return flipped;
    }
    else
    {
      // Equal values give zero, so a stable sort keeps their input order.
      return 0;
    }
  }
}
