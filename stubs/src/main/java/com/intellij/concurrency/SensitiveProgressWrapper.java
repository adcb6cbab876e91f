// Stand-in for the host platform.
package com.intellij.concurrency;

import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

/** A progress of its own for a part of a task: canceled with the original, or alone (which leaves the original running). */
public class SensitiveProgressWrapper implements ProgressIndicator {
  private final ProgressIndicator myOriginal;
  private volatile boolean myCanceled;
  private volatile boolean myRunning;
  private volatile String myText;
  private volatile String myText2;
  private volatile double myFraction;
  private volatile boolean myIndeterminate = true;

  public SensitiveProgressWrapper(ProgressIndicator original) {
    myOriginal = original;
  }

  @Override public void start() { myRunning = true; }
  @Override public void stop() { myRunning = false; }
  @Override public boolean isRunning() { return myRunning; }
  @Override public void cancel() { myCanceled = true; }
  @Override public boolean isCanceled() { return myCanceled || myOriginal.isCanceled(); }
  @Override public void checkCanceled() { if (isCanceled()) throw new ProcessCanceledException(); }
  @Override public void setText(String text) { myText = text; }
  @Override public String getText() { return myText; }
  @Override public void setText2(String text) { myText2 = text; }
  @Override public String getText2() { return myText2; }
  @Override public double getFraction() { return myFraction; }
  @Override public void setFraction(double fraction) { myFraction = fraction; }
  @Override public boolean isIndeterminate() { return myIndeterminate; }
  @Override public void setIndeterminate(boolean indeterminate) { myIndeterminate = indeterminate; }
  @Override public boolean isModal() { return false; }
}
