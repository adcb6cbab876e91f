// Stand-in for the host platform.
package com.intellij.openapi.ui;

/** The kind of a balloon or status message. */
public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR");
  public static final MessageType INFO = new MessageType("INFO");
  public static final MessageType WARNING = new MessageType("WARNING");

  private final String name;

  private MessageType(String name) {
    this.name = name;
  }

  public javax.swing.Icon getDefaultIcon() {
    return this == ERROR ? Messages.getErrorIcon() : this == WARNING ? Messages.getWarningIcon() : Messages.getInformationIcon();
  }

  /** The notification type of the same kind. */
  public com.intellij.notification.NotificationType toNotificationType() {
    return this == ERROR ? com.intellij.notification.NotificationType.ERROR
                         : this == WARNING ? com.intellij.notification.NotificationType.WARNING
                                           : com.intellij.notification.NotificationType.INFORMATION;
  }

  @Override
  public String toString() {
    return name;
  }
}
