// Stand-in for the host platform.
package com.intellij.util.concurrency;

import javax.swing.SwingUtilities;

/** Checks of the thread the caller runs on. */
public final class ThreadingAssertions {
  private ThreadingAssertions() {}

  /** Fails on the event dispatch thread: blocking work must run elsewhere. */
  /** Throws unless called on the event dispatch thread. */
  public static void assertEventDispatchThread() {
    if (!javax.swing.SwingUtilities.isEventDispatchThread()) throw new IllegalStateException("Access is allowed from the event dispatch thread only");
  }

  public static void assertBackgroundThread() {
    if (SwingUtilities.isEventDispatchThread()) {
      throw new IllegalStateException("Access from event dispatch thread is not allowed");
    }
  }

  public static void assertReadAccess() {
    if (!com.intellij.host.HostApplication.getInstance().isReadAccessAllowed()) throw new IllegalStateException("Read access is allowed from inside read-action only");
  }

  public static void assertWriteAccess() {
    if (!com.intellij.host.HostApplication.getInstance().isWriteAccessAllowed()) throw new IllegalStateException("Write access is allowed inside write-action only");
  }
}
