/*
 * Shows one radio button for each element of a given array, keeps the index of the selected
 * element, and passes button change events on to its own listeners. All buttons share one
 * ButtonGroup, so one is selected at a time; each label is the element's toString capitalised, or
 * "-" for null. setSelectedValue finds the button again by equals on the array.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.panels.HorizontalLayout;

import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;

public class RadioButtonPanel<T> extends JBPanel {

  protected final T @NotNull [] myValues;
  protected final AbstractButton @NotNull [] myButtons;
  @SuppressWarnings("NullableProblems")
  @NotNull
  protected final ButtonGroup myGroup;
  private int mySelectedIndex;
  @NotNull
  private final List<ChangeListener> myChangeListener = new ArrayList<>();

  /**
   * values must not be empty, because the first button is selected at the end; an empty array
   * throws ArrayIndexOutOfBoundsException.
   */
  public RadioButtonPanel(T @NotNull [] values, LayoutManager layoutManager) {
    super(layoutManager);
    myValues = values;

    myGroup = new ButtonGroup();
    myButtons = new AbstractButton[values.length];

    for (int i = 0; i < values.length; i++) {
      final String text = StringUtil.capitalize(Objects.toString(values[i], "-"));
      final JRadioButton button = new JRadioButton(text);
      button.setIconTextGap(6);

      myButtons[i] = button;
      add(button);
      myGroup.add(button);

      // A final copy of the loop index for the listener lambda to capture.
      final int index = i;
      button.addChangeListener(e -> {
        if (button.isSelected()) {
          mySelectedIndex = index;
        }
        // Listeners are called for every change event of any button, including deselection and
        // pressed or rollover changes, not only for a new selection.
        myChangeListener.forEach(listener -> listener.stateChanged(e));
      });
    }

    myButtons[0].setSelected(true);
  }

  public RadioButtonPanel(T @NotNull [] values) {
    this(values, new HorizontalLayout(16));
  }

  @NotNull
  public T getSelectedValue() {
    return myValues[mySelectedIndex];
  }

  public void setSelectedValue(@NotNull T value) {
    int index = -1;
    // The loop stops at the first equal element, so with duplicates the earliest one is selected.
    for (int i = 0; i < myValues.length && index < 0; i++) {
      if (Objects.equals(value, myValues[i])) {
        index = i;
      }
    }
    if (index < 0) {
      throw new IllegalArgumentException();
    }
    if (mySelectedIndex != index) {
      // Selecting the button already updates mySelectedIndex through its change listener; the
      // assignment below makes the index right even without that event.
      myButtons[index].setSelected(true);
      mySelectedIndex = index;
    }
  }

  public void addChangeListener(@NotNull ChangeListener listener) {
    myChangeListener.add(listener);
  }

  public void removeChangeListener(@NotNull ChangeListener listener) {
    myChangeListener.remove(listener);
  }
}
