package app.algorithm;

import app.config.AbstractFilter;

/**
 * Stateless criterion that always returns true.
 */
class AlwaysTruePredicate extends AbstractFilter {
  private final AbstractAlgorithm owner;

  /**
   * Constructor.
   * Create a new predicate.
   */
  AlwaysTruePredicate(AbstractAlgorithm owner) {
    this.owner = owner;
  }

  /**
   * Returns true.
   */
  public boolean getBool(Object element) {
    // Accepts every element, including null, without looking at it.
    return true;
  }
}
