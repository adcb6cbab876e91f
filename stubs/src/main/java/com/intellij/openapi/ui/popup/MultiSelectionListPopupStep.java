// Stand-in for the host platform: popups made of steps.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.popup.util.BaseListPopupStep;

import java.util.List;

/** A list step where several values may be chosen; choosing one entry chooses it alone. */
public abstract class MultiSelectionListPopupStep<T> extends BaseListPopupStep<T> {
  protected MultiSelectionListPopupStep(String title, List<? extends T> values) {
    super(title, values);
  }

  public abstract PopupStep<?> onChosen(List<T> selectedValues, boolean finalChoice);

  @Override
  public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return onChosen(List.of(selectedValue), finalChoice);
  }
}
