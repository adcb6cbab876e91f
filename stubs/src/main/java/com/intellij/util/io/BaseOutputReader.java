// Stand-in for the host platform: how a process handler reads a process's output.
package com.intellij.util.io;

/** The reading policy of a process's output streams; the handlers here always read each stream on its own blocking thread. */
public final class BaseOutputReader {
  private BaseOutputReader() {
  }

  public static class Options {
    public static final Options BLOCKING = new Options();

    /** For a process that writes little and seldom. */
    public static Options forMostlySilentProcess() {
      return BLOCKING;
    }
  }
}
