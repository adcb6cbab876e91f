/*
 * Mutable pair of int bounds, start and end, both 0 until assigned.
 */
package app.partition;

final class IndexRange {
  IndexRange() {
  }

  int start;
  int end;
}
