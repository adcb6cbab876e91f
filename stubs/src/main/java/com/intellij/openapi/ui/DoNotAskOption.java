// Stand-in for the host platform: the "do not ask again" check box of a message.
package com.intellij.openapi.ui;

public interface DoNotAskOption {
  boolean isToBeShown();

  void setToBeShown(boolean toBeShown, int exitCode);

  boolean canBeHidden();

  boolean shouldSaveOptionsOnCancel();

  String getDoNotShowMessage();

  /** An option that hands the user's choice to rememberChoice. */
  abstract class Adapter implements DoNotAskOption {
    public abstract void rememberChoice(boolean isSelected, int exitCode);

    public boolean shouldSaveOptionsOnCancel() {
      return false;
    }

    @Override
    public boolean isToBeShown() {
      return true;
    }

    @Override
    public void setToBeShown(boolean toBeShown, int exitCode) {
      rememberChoice(!toBeShown, exitCode);
    }

    @Override
    public boolean canBeHidden() {
      return true;
    }

    @Override
    public String getDoNotShowMessage() {
      return "Do not ask again";
    }
  }
}
