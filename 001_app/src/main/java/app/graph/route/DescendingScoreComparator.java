/*
 * Orders label edges by the integer score their edge has in the given attributes, highest score
 * first; equal scores compare as zero.
 */
package app.graph.route;

import app.graph.Attributes;
import java.util.Comparator;

final class DescendingScoreComparator implements Comparator
{
  private Attributes scores;

  DescendingScoreComparator(Attributes scores)
  {
    this.scores = scores;
  }

  public int compare(Object o1, Object o2)
  {
    LabelEdge le1 = (LabelEdge) o1;
    LabelEdge le2 = (LabelEdge) o2;
    int score1 = scores.getInt(LabelEdge.getEdge(le1));
    int score2 = scores.getInt(LabelEdge.getEdge(le2));
    return score2 - score1;
  }
}
