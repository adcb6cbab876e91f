/*
 * Captures a throwable and its dialog settings, and when run builds a DialogHost with a fixed
 * heading and shows it over the given parent.
 */
package app.config;

import java.awt.Component;

/**
 *  Shows an exception dialog for the given throwable.
 *
 */
class ExceptionDialogTask implements Runnable {
  private final Throwable throwable;
  private final Component parent;
  /**
   * Passed unchanged to DialogHost.show, together with the parent and title.
   */
  private final int messageType;
  private final String dialogTitle;


  ExceptionDialogTask(Throwable throwable, Component parent, int messageType, String dialogTitle) {
    this.throwable = throwable;
    this.parent = parent;
    this.messageType = messageType;
    this.dialogTitle = dialogTitle;
  }


  public void run() {
    new DialogHost("An Exception has Occured:", true, throwable).show(parent, messageType,
        dialogTitle);
  }
}
