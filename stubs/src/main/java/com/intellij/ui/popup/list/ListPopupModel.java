// Stand-in for the host platform.
package com.intellij.ui.popup.list;

import com.intellij.ui.popup.ActionItem;
import com.intellij.ui.popup.ActionPopupStep;

import javax.swing.AbstractListModel;

/** The list model of an action popup, over its step's entries. */
public class ListPopupModel extends AbstractListModel<ActionItem> {
  private final ActionPopupStep step;
  private int size;

  public ListPopupModel(ActionPopupStep step) {
    this.step = step;
    size = step.getValues().size();
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public ActionItem getElementAt(int index) {
    return step.getValues().get(index);
  }

  /** Shows the step's entries as they are now. */
  public void syncModel() {
    int old = size;
    size = step.getValues().size();
    if (old > 0) fireIntervalRemoved(this, 0, old - 1);
    if (size > 0) fireIntervalAdded(this, 0, size - 1);
  }
}
