// Stand-in for the terminal emulator library (the host's terminal): turns the characters of a stream into screen changes.
package com.jediterm.terminal.emulator;

import com.jediterm.terminal.Terminal;
import com.jediterm.terminal.TerminalDataStream;

import java.io.IOException;

/** Control characters move the cursor; escape sequences (ESC, '[', parameters, a final letter) are not supported here. */
public class JediEmulator {
  private final TerminalDataStream dataStream;
  private final Terminal terminal;

  public JediEmulator(TerminalDataStream dataStream, Terminal terminal) {
    this.dataStream = dataStream;
    this.terminal = terminal;
  }

  /** Handles the next character of the stream; throws at its end. */
  public void next() throws IOException {
    char ch = dataStream.getChar();
    if (ch == 27) {
      StringBuilder sequence = new StringBuilder();
      char c;
      do {
        c = dataStream.getChar();
        sequence.append(c);
      }
      while (!Character.isLetter(c) && sequence.length() < 32);
      unsupported(sequence.toString().toCharArray());
      return;
    }
    processChar(ch, terminal);
  }

  public void processChar(char ch, Terminal terminal) {
    switch (ch) {
      case '\n' -> terminal.newLine();
      case '\r' -> terminal.carriageReturn();
      case '\b' -> terminal.backspace();
      case 7, 0 -> { }
      default -> terminal.writeUnwrappedString(String.valueOf(ch));
    }
  }

  protected void unsupported(char... sequenceChars) {
  }
}
