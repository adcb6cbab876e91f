// Stand-in for the host platform.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** The host's logger, over java.util.logging. */
public final class Logger {
  private final java.util.logging.Logger delegate;

  private Logger(String category) {
    delegate = java.util.logging.Logger.getLogger(category);
  }

  /** Whether [t] ends the running work (cancellation, control flow) and must go on up instead of being logged. */
  public static boolean shouldRethrow(Throwable t) {
    return t instanceof java.util.concurrent.CancellationException || t instanceof com.intellij.openapi.progress.ProcessCanceledException;
  }

  /** Logs the throwable as a warning: its text at warn level, the whole trace only when debug is on. */
  public void warnWithDebug(Throwable t) {
    if (isDebugEnabled()) warn(t); else warn(t.toString());
  }

  /** Logs the message at info level, with the throwable's trace only when debug is on. */
  public void infoWithDebug(String message, Throwable t) {
    if (isDebugEnabled()) info(message, t); else info(message + ": " + t);
  }

  public static Logger getInstance(Class<?> type) {
    return new Logger(type.getName());
  }

  public static Logger getInstance(String category) {
    return new Logger(category);
  }

  public boolean isTraceEnabled() {
    return isDebugEnabled();
  }

  public boolean isDebugEnabled() {
    return delegate.isLoggable(Level.FINE);
  }

  public void trace(String message) {
    delegate.finest(message);
  }

  public void debug(String message) {
    delegate.fine(message);
  }

  public void debug(Throwable t) {
    debug(String.valueOf(t), t);
  }

  public void debug(String message, Throwable t) {
    delegate.log(Level.FINE, message, t);
  }

  public void info(String message) {
    delegate.info(message);
  }

  public void info(Throwable t) {
    info(t.getMessage(), t);
  }

  public void info(String message, Throwable t) {
    delegate.log(Level.INFO, message, t);
  }

  /** The failure's message at info level, its stack at debug level. */
  public void infoWithDebug(Throwable t) {
    info(t.toString());
    debug(t);
  }

  public void warn(String message) {
    delegate.warning(message);
  }

  public void warn(String message, Throwable t) {
    delegate.log(Level.WARNING, message, t);
  }

  public void warn(Throwable t) {
    delegate.log(Level.WARNING, String.valueOf(t), t);
  }

  public void error(String message) {
    delegate.severe(message);
  }

  public void error(String message, Throwable t) {
    delegate.log(Level.SEVERE, message, t);
  }

  public void error(Throwable t) {
    delegate.log(Level.SEVERE, String.valueOf(t), t);
  }

  /** Logs an error when the condition does not hold; returns the condition. */
  public boolean assertTrue(boolean condition, String message) {
    if (!condition) error("Assertion failed: " + message);
    return condition;
  }

  /** Logs an error when the condition does not hold; returns the condition. */
  public boolean assertTrue(boolean condition) {
    return assertTrue(condition, "");
  }
}
