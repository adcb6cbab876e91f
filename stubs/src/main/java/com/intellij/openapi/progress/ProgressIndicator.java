// Stand-in for the host platform.
package com.intellij.openapi.progress;

/** Shows a long task's progress and lets the user cancel it. */
public interface ProgressIndicator {
  void start();

  void stop();

  boolean isRunning();

  void cancel();

  boolean isCanceled();

  /** Throws ProcessCanceledException when canceled. */
  void checkCanceled();

  void setText(String text);

  String getText();

  void setText2(String text);

  String getText2();

  double getFraction();

  void setFraction(double fraction);

  boolean isIndeterminate();

  void setIndeterminate(boolean indeterminate);

  boolean isModal();
}
