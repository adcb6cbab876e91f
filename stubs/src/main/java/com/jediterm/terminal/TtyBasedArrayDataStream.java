// Stand-in for the terminal emulator library (the host's terminal): the characters of a connector, read in chunks.
package com.jediterm.terminal;

import java.io.IOException;

public class TtyBasedArrayDataStream implements TerminalDataStream {
  private final TtyConnector connector;
  private final Runnable onChunk;
  private final char[] buffer = new char[1024];
  private int position;
  private int length;

  public TtyBasedArrayDataStream(TtyConnector connector, Runnable onChunk) {
    this.connector = connector;
    this.onChunk = onChunk;
  }

  @Override
  public char getChar() throws IOException {
    if (position >= length) {
      length = connector.read(buffer, 0, buffer.length);
      position = 0;
      if (length < 0) throw new EOF();
      if (onChunk != null) onChunk.run();
    }
    return buffer[position++];
  }
}
