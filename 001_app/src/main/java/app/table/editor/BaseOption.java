/*
 * Holds one untyped option value together with the value it started with, and reports changes
 * through vetoable and ordinary property-change events. A change goes through setValue: listeners
 * may veto it first, and only an accepted change updates the value and fires the change
 * notifications. refresh puts the starting value back.
 */
package app.table.editor;

import java.beans.PropertyVetoException;

public class BaseOption extends Flags implements ValueSupplier {
  Object value;
  Object defaultValue;
  static Class objectClass;

  public BaseOption(String name, Object value) {
    super(objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass, name);
    this.value = value;
    this.defaultValue = value;
  }

  public String getTitle() {
    return "Object";
  }

  public Object getValue() {
    return this.value;
  }

  public void setValue(Object newValue) {
    Object oldValue = this.value;
    if (ColorUtil.differs(oldValue, newValue)) {
      try {
        this.fireVetoableChange(VALUE_PROPERTY, oldValue, newValue);
      } catch (PropertyVetoException e) {
        // A veto leaves the value as it was but still calls fireValueChanged, with that unchanged
        // old value.
        this.fireValueChanged(oldValue);
        return;
      }

      this.value = newValue;
      this.firePropertyChange(VALUE_PROPERTY, oldValue, this.value);
      this.fireValueChanged(this.value);
    }

  }

  public void refresh() {
    Object oldValue = this.value;
    if (ColorUtil.differs(oldValue, this.defaultValue)) {
      this.value = this.defaultValue;
      this.firePropertyChange(VALUE_PROPERTY, oldValue, this.value);
      this.fireValueChanged(this.value);
    }

  }

  public Object getDefaultValue() {
    return this.defaultValue;
  }

  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
