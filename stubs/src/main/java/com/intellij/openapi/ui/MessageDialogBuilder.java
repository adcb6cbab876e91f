// Stand-in for the host platform: builds yes/no, ok/cancel and yes/no/cancel messages (shown through Messages).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import java.awt.Component;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String myTitle;
  protected final String myMessage;
  protected String myYesText;
  protected String myNoText;
  protected Icon myIcon;
  protected DoNotAskOption myDoNotAskOption;

  protected MessageDialogBuilder(String title, String message) {
    myTitle = title;
    myMessage = message;
  }

  public static YesNo yesNo(String title, String message) {
    return new YesNo(title, message);
  }

  public static OkCancelDialogBuilder okCancel(String title, String message) {
    return new OkCancelDialogBuilder(title, message);
  }

  public static YesNoCancel yesNoCancel(String title, String message) {
    return new YesNoCancel(title, message);
  }

  @SuppressWarnings("unchecked")
  private T self() {
    return (T)this;
  }

  public T yesText(String yesText) {
    myYesText = yesText;
    return self();
  }

  public T noText(String noText) {
    myNoText = noText;
    return self();
  }

  public T icon(Icon icon) {
    myIcon = icon;
    return self();
  }

  public T asWarning() {
    myIcon = Messages.getWarningIcon();
    return self();
  }

  public T doNotAsk(DoNotAskOption doNotAskOption) {
    myDoNotAskOption = doNotAskOption;
    return self();
  }

  public T help(String helpId) {
    return self();
  }

  protected int showDialog(Project project, Component parent, String yes, String no, String cancel) {
    String[] options = cancel == null ? new String[]{yes, no} : new String[]{yes, no, cancel};
    int result = parent != null ? Messages.showDialog(parent, myMessage, myTitle, options, 0, myIcon)
                                : Messages.showDialog(project, myMessage, myTitle, options, 0, myIcon);
    if (myDoNotAskOption != null) myDoNotAskOption.setToBeShown(true, result);
    return result;
  }

  public static final class YesNo extends MessageDialogBuilder<YesNo> {
    YesNo(String title, String message) {
      super(title, message);
    }

    public boolean ask(Project project) {
      return showDialog(project, null, myYesText == null ? Messages.getYesButton() : myYesText,
                        myNoText == null ? Messages.getNoButton() : myNoText, null) == Messages.YES;
    }

    public boolean ask(Component parent) {
      return showDialog(null, parent, myYesText == null ? Messages.getYesButton() : myYesText,
                        myNoText == null ? Messages.getNoButton() : myNoText, null) == Messages.YES;
    }

    public int show(Project project) {
      return ask(project) ? Messages.YES : Messages.NO;
    }

    public int show() {
      return show((Project)null);
    }
  }

  public static final class OkCancelDialogBuilder extends MessageDialogBuilder<OkCancelDialogBuilder> {
    OkCancelDialogBuilder(String title, String message) {
      super(title, message);
    }

    public boolean ask(Project project) {
      return showDialog(project, null, myYesText == null ? Messages.getOkButton() : myYesText,
                        myNoText == null ? Messages.getCancelButton() : myNoText, null) == Messages.OK;
    }

    public boolean ask(Component parent) {
      return showDialog(null, parent, myYesText == null ? Messages.getOkButton() : myYesText,
                        myNoText == null ? Messages.getCancelButton() : myNoText, null) == Messages.OK;
    }

    public boolean guessWindowAndAsk() {
      return ask((Project)null);
    }
  }

  public static final class YesNoCancel extends MessageDialogBuilder<YesNoCancel> {
    private String myCancelText;

    YesNoCancel(String title, String message) {
      super(title, message);
    }

    public YesNoCancel cancelText(String cancelText) {
      myCancelText = cancelText;
      return this;
    }

    public int show(Project project) {
      return showDialog(project, null, myYesText == null ? Messages.getYesButton() : myYesText,
                        myNoText == null ? Messages.getNoButton() : myNoText,
                        myCancelText == null ? Messages.getCancelButton() : myCancelText);
    }

    public int show(Component parent) {
      return showDialog(null, parent, myYesText == null ? Messages.getYesButton() : myYesText,
                        myNoText == null ? Messages.getNoButton() : myNoText,
                        myCancelText == null ? Messages.getCancelButton() : myCancelText);
    }
  }
}
