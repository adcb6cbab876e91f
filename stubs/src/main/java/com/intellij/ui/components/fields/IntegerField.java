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

  /** The number typed (Integer.MIN_VALUE when the text is no number, which no range holds). */
  public Integer getValue() {
    try {
      return Integer.valueOf(getText().trim());
    }
    catch (NumberFormatException e) {
      return Integer.MIN_VALUE;
    }
  }

  public void setValue(Integer value) {
    setText(String.valueOf(value));
  }
}
