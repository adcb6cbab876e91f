// Stand-in for the terminal emulator library (the host's terminal): reads a connector into a terminal, on its own thread.
package com.jediterm.terminal;

import com.jediterm.terminal.emulator.JediEmulator;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class TerminalStarter {
  private final Terminal terminal;
  private final TtyConnector connector;
  private final TerminalDataStream dataStream;
  private final ExecutorService executor;

  public TerminalStarter(Terminal terminal, TtyConnector connector, TerminalDataStream dataStream, Object typeAheadManager,
                         ExecutorService executorServiceManager) {
    this.terminal = terminal;
    this.connector = connector;
    this.dataStream = dataStream;
    this.executor = executorServiceManager;
  }

  protected JediEmulator createEmulator(TerminalDataStream dataStream, Terminal terminal) {
    return new JediEmulator(dataStream, terminal);
  }

  public TtyConnector getTtyConnector() {
    return connector;
  }

  /** Reads the connector until its end, on the executor. */
  public void start() {
    JediEmulator emulator = createEmulator(dataStream, terminal);
    executor.execute(() -> {
      try {
        while (true) emulator.next();
      }
      catch (IOException ignored) {
        // the end of the stream
      }
    });
  }
}
