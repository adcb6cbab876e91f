/*
 * Holds a value and a ChangeRecord set at construction, with only getters provided.
 */
package layout.ports.placement;

import layout.balanced.ChangeRecord;

class TypedPair { // auxiliary tuple class
  private Object value;
  private ChangeRecord type;

  TypedPair(Object value, ChangeRecord type) {
    this.value = value;
    this.type = type;
  }

  public Object getValue() {
    return value;
  }

  public ChangeRecord getType() {
    return type;
  }
}
