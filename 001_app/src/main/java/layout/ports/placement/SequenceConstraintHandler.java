/*
 * Declares operations to add, set, remove, apply, swap and reset per-node sequence constraints,
 * plus a shared memento key. The key is a string made from three fixed pieces and is built once,
 * so every implementation uses the same constant.
 */
package layout.ports.placement;

public interface SequenceConstraintHandler {
  /**
   * Key of the sequence constraints memento.
   */
  static final Object MEMENTO_KEY = beginMementoKey();

  static Object beginMementoKey() {
    return "y.layout.hierarchic.incremental."
        + "SequenceConstraintFactory."
        + "SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY";
  }

  Object getConstraints();

  void clearConstraints();

  void addConstraint(Object node, Object constraint);

  void setConstraint(Object node, Object constraint);

  void removeConstraint(Object constraint);

  void isConstrained(Object node);

  void applyConstraint(Object node, Object constraint);

  void swapConstraint(Object node, Object store);

  void hasConstraint(Object node);

  void resetConstraint(Object node);
}
