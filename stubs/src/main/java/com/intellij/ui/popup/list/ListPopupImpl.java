// Stand-in for the host platform.
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListPopup;

import javax.swing.JList;

/** A popup showing its step's entries in a list. */
public abstract class ListPopupImpl implements ListPopup {
  public abstract JList<?> getList();

  public abstract Object getListStep();
}
