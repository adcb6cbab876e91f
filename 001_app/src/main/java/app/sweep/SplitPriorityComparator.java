package app.sweep;

import app.geom.PairListener;

/**
 * Marks an event of a pair as reversed if its kind is not zero while the
 * kind of the other event is zero.
 */
class SplitPriorityComparator implements PairListener
{
  //~ Constructors ...........................................................

  /**
   * Creates a new SplitPriorityComparator instance.
   */
  static final SplitPriorityComparator INSTANCE = new SplitPriorityComparator();

  private SplitPriorityComparator()
  {
  }

  //~ Methods ................................................................

  public void accept(
    Object first,
    Object second)
  {
    SweepEvent e1       = (SweepEvent) first;
    SweepEvent e2       = (SweepEvent) second;
    int        kind1    = SweepEvent.getKind(e1);
    int        kind2    = SweepEvent.getKind(e2);

    // Only a mixed pair is changed: one kind zero and the other not zero. If both kinds are zero
    // or both are non-zero, neither event is touched.
    if (((kind1 != 0) && (kind2 == 0)))
    {
      // Only the non-zero event is marked; the zero-kind event keeps its current reversed flag.
      SweepEvent.setReversed(e1, true);
    }

    if (((kind2 != 0) && (kind1 == 0)))
    {
      SweepEvent.setReversed(e2, true);
    }
  }
}
