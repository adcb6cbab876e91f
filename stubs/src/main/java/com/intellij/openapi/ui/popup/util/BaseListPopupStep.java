// Stand-in for the host platform: popups made of steps.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;

import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

/** A list step over given values; choosing one ends the popup unless onChosen says otherwise. */
public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final String title;
  private final List<T> values;
  private Runnable finalRunnable;
  private int defaultOptionIndex;

  public BaseListPopupStep(String title, List<? extends T> values) {
    this.title = title;
    this.values = new ArrayList<>(values);
  }

  @SafeVarargs
  public BaseListPopupStep(String title, T... values) {
    this(title, List.of(values));
  }

  /** The entry selected when the popup opens. */
  public void setDefaultOptionIndex(int index) {
    defaultOptionIndex = index;
  }

  @Override
  public int getDefaultOptionIndex() {
    return defaultOptionIndex;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public List<T> getValues() {
    return values;
  }

  @Override
  public String getTextFor(T value) {
    return String.valueOf(value);
  }

  @Override
  public Icon getIconFor(T value) {
    return null;
  }

  @Override
  public PopupStep<?> onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  /** Ends the popup and runs the runnable once it has closed. */
  public PopupStep<?> doFinalStep(Runnable runnable) {
    finalRunnable = runnable;
    return FINAL_CHOICE;
  }

  /** The separator shown above the value, or null. */
  public com.intellij.openapi.ui.popup.ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  public boolean isSpeedSearchEnabled() {
    return false;
  }

  @Override
  public Runnable getFinalRunnable() {
    return finalRunnable;
  }
}
