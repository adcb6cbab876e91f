// Stand-in for the host platform.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

/** A text field for a whole number between a minimum and a maximum. */
public class IntegerField extends JBTextField {
  private final int myMinValue;
  private final int myMaxValue;

  public IntegerField(String valueName, int minValue, int maxValue) {
    myMinValue = minValue;
    myMaxValue = maxValue;
    setName(valueName);
  }

  public int getMinValue() {
    return myMinValue;
  }

  public int getMaxValue() {
    return myMaxValue;
  }
}
