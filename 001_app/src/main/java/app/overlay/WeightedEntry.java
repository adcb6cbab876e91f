package app.overlay;

import app.config.TreeNode;

/**
 * Sort key that carries a range guide, a range and a link to
 * a previous entry.
 */

final class WeightedEntry
 extends SortedDouble {

 final RangeGuide guide;
 final double from;
 final double to;
 final WeightedEntry previous;
 TreeNode node;


 public WeightedEntry(RangeGuide guide,
                   double weight,
                   double from,
                   double to,
                   WeightedEntry previous) {
  // The weight is the inherited sort key. Guide, range and previous play no part in ordering.
  super(weight);

  this.guide = guide;
  this.from = from;
  this.to = to;
  this.previous = previous;
 }
}
