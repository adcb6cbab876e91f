// Stand-in for the host platform: the result of a diff of two sequences, as its changed and unchanged ranges.
package com.intellij.diff.comparison.iterables;

import com.intellij.diff.util.Range;

import java.util.ArrayList;
import java.util.List;

public final class DiffIterable {
  private final int myLength1;
  private final int myLength2;
  private final List<Range> myChanges;

  public DiffIterable(List<Range> changes, int length1, int length2) {
    myChanges = changes;
    myLength1 = length1;
    myLength2 = length2;
  }

  public int getLength1() {
    return myLength1;
  }

  public int getLength2() {
    return myLength2;
  }

  public Iterable<Range> iterateChanges() {
    return myChanges;
  }

  public java.util.Iterator<Range> changes() {
    return myChanges.iterator();
  }

  public java.util.Iterator<Range> unchanged() {
    return iterateUnchanged().iterator();
  }

  public Iterable<Range> iterateUnchanged() {
    List<Range> result = new ArrayList<>();
    int last1 = 0, last2 = 0;
    for (Range r : myChanges) {
      if (r.start1 > last1) result.add(new Range(last1, r.start1, last2, r.start2));
      last1 = r.end1;
      last2 = r.end2;
    }
    if (last1 < myLength1) result.add(new Range(last1, myLength1, last2, myLength2));
    return result;
  }
}
