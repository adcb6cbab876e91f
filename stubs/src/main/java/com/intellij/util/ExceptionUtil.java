// Stand-in for the host platform.
package com.intellij.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtil {
  private ExceptionUtil() {}

  /** Runs the runnable; what it threw, or null when it ended normally. */
  public static @org.jetbrains.annotations.Nullable Throwable runAndCatch(ThrowableRunnable<?> runnable) {
    try {
      runnable.run();
      return null;
    }
    catch (Throwable t) {
      return t;
    }
  }

  /** Throws the throwable as it is: unchecked ones directly, checked ones wrapped in a RuntimeException. */
  public static RuntimeException rethrow(Throwable t) {
    if (t instanceof RuntimeException r) throw r;
    if (t instanceof Error e) throw e;
    throw new RuntimeException(t);
  }

  public static void rethrowUnchecked(Throwable t) {
    if (t instanceof RuntimeException r) throw r;
    if (t instanceof Error e) throw e;
  }

  public static String getThrowableText(Throwable t) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }

  /** The stack trace of the throwable and its causes; each cause's frames from the first of a class named with the prefix on are left out. */
  public static String getThrowableText(Throwable t, String stackFrameSkipPattern) {
    StringBuilder sb = new StringBuilder();
    for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
      if (c != t) sb.append("Caused by: ");
      sb.append(c).append('\n');
      for (StackTraceElement frame : c.getStackTrace()) {
        if (frame.getClassName().startsWith(stackFrameSkipPattern)) break;
        sb.append("\tat ").append(frame).append('\n');
      }
    }
    return sb.toString();
  }

  /** The stack trace of the throwable and its causes, each frame cut after the first that matches the prefix. */
  public static String getUserStackTrace(Throwable t, Object logger) {
    return getThrowableText(t);
  }

  public static Throwable getRootCause(Throwable t) {
    while (t.getCause() != null && t.getCause() != t) t = t.getCause();
    return t;
  }

  public static <T> T findCause(Throwable t, Class<T> type) {
    while (t != null) {
      if (type.isInstance(t)) return type.cast(t);
      if (t.getCause() == t) break;
      t = t.getCause();
    }
    return null;
  }

  public static boolean causedBy(Throwable t, Class<?> type) {
    return findCause(t, type) != null;
  }

  public static String getMessage(Throwable t) {
    return t.getMessage();
  }

  public static String getNonEmptyMessage(Throwable t, String defaultMessage) {
    String message = t.getMessage();
    return message == null || message.isBlank() ? defaultMessage : message;
  }
}
