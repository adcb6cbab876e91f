// Stand-in for the host platform: runs code on the event thread after a delay.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ModalityState;

import javax.swing.Timer;

public final class EdtScheduler {
  private static final EdtScheduler INSTANCE = new EdtScheduler();

  public static EdtScheduler getInstance() {
    return INSTANCE;
  }

  /** Runs the task once on the event thread, the delay (ms) from now. */
  public void schedule(int delayMillis, ModalityState modality, Runnable task) {
    Timer timer = new Timer(delayMillis, e -> task.run());
    timer.setRepeats(false);
    timer.start();
  }
}
