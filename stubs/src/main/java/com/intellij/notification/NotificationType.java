// Stand-in for the host platform.
package com.intellij.notification;

public enum NotificationType { INFORMATION, WARNING, ERROR }
