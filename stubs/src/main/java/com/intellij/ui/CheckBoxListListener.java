// Stand-in for the host platform: hears the check boxes of a CheckBoxList change.
package com.intellij.ui;

public interface CheckBoxListListener {
  void checkBoxSelectionChanged(int index, boolean value);
}
