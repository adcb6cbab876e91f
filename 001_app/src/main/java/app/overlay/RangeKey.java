/*
 * Sort key ordered by its index through SortedDouble, carrying a range and an inclusive flag.
 */
package app.overlay;

final class RangeKey
 extends SortedDouble {

 final double from;
 final double to;
 final boolean inclusive;


 public RangeKey(double index,
           double from,
           double to,
           boolean inclusive) {
  super(index);

  this.from = from;
  this.inclusive = inclusive;
  this.to = to;
 }
}
