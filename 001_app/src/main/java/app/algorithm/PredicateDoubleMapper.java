package app.algorithm;

import app.config.AbstractFilter;
import app.layout.orthogonal.SegmentKeys;
import app.graph.Attributes;
import app.overlay.EditableValue;

/**
 * Maps elements to 1.0 if the selection predicate holds for them and
 * to 0.0 otherwise.
 */
class PredicateDoubleMapper extends AbstractFilter {
  private final Attributes predicate;

  /**
   * Constructor.
   * <p>
   * Looks up the selection predicate from the given graph.
   */
  PredicateDoubleMapper(EditableValue h) {
    // The lookup happens once here, so a selection map registered on the graph later is never seen
    // by this mapper.
    predicate = h.getAttributes(SegmentKeys.SELECTED);
  }

  /**
   * If predicate value is true, return 1.0, else return 0.0.
   */
  public double getDouble(Object element) {
    // A missing selection map maps every element to 0.0 instead of failing.
    return predicate != null &&
           predicate.getBool(element) ? 1.0d : 0.0d;
  }
}
