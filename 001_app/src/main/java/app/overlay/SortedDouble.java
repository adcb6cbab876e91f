/*
 * Comparable wrapper of a double that orders instances by passing both values to
 * ArraySorter.compare.
 */
package app.overlay;

import app.config.ArraySorter;

class SortedDouble
 implements Comparable {

 double value;


 SortedDouble(double value) {
  this.value = value;
 }

 public int compareTo(Object o) {
  // Comparing with anything but a SortedDouble throws a ClassCastException.
  SortedDouble key = (SortedDouble) o;

  return ArraySorter.compare(value, key.value);
 }
}
