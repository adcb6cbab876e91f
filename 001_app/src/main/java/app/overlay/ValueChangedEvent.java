/*
 * Property change event whose source is an EditableValue and which carries an extra user object.
 * getSourceNode casts the source back, and the constructor's parameter type ensures that cast
 * succeeds.
 */
package app.overlay;

import java.beans.PropertyChangeEvent;

/**
 * Signals a value change at an {@link EditableValue}
 */
public class ValueChangedEvent extends PropertyChangeEvent {

  private Object userValue;

  public ValueChangedEvent( EditableValue source, Object user, String property, Object oldV, Object newV ) {
    super( source, property, oldV, newV );
    userValue = user;
  }

  public EditableValue getSourceNode() {
    return (EditableValue) getSource();
  }

  public Object getUserValue() {
    return userValue;
  }

  public String getPropertyName() {
    return super.getPropertyName();
  }
}
