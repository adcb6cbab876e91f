// Stand-in for the terminal emulator library (the host's terminal): the characters a terminal gets.
package com.jediterm.terminal;

import java.io.IOException;

public interface TerminalDataStream {
  /** The next character; throws EOF at the end of the stream. */
  char getChar() throws IOException;

  /** Thrown at the end of the stream. */
  class EOF extends IOException {
    public EOF() {
      super("EOF: there is no more data");
    }
  }
}
