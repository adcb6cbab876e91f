// Stand-in for the host platform: a check box with a third, undecided state.
package com.intellij.util.ui;

import javax.swing.JCheckBox;

public class ThreeStateCheckBox extends JCheckBox {
  public enum State { SELECTED, NOT_SELECTED, DONT_CARE }

  private State myState = State.NOT_SELECTED;

  public ThreeStateCheckBox() {}

  public ThreeStateCheckBox(String text) {
    super(text);
  }

  public State getState() {
    return myState;
  }

  public void setState(State state) {
    myState = state;
    super.setSelected(state == State.SELECTED);
  }

  @Override
  public void setSelected(boolean selected) {
    myState = selected ? State.SELECTED : State.NOT_SELECTED;
    super.setSelected(selected);
  }

  private boolean myThirdStateEnabled = true;

  public boolean isThirdStateEnabled() {
    return myThirdStateEnabled;
  }

  public void setThirdStateEnabled(boolean enabled) {
    myThirdStateEnabled = enabled;
  }
}
