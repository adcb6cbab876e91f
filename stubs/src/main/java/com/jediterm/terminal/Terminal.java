// Stand-in for the terminal emulator library (the host's terminal): what the emulator does to the screen.
package com.jediterm.terminal;

public interface Terminal {
  /** Writes the text at the cursor. */
  void writeUnwrappedString(String string);

  /** Moves the cursor to the start of the next line. */
  void nextLine();

  /** Moves the cursor one line down (a line feed without a carriage return). */
  void newLine();

  /** Moves the cursor to the start of its line. */
  void carriageReturn();

  void backspace();

  /** Whether a line feed also returns the carriage. */
  void setAutoNewLine(boolean enabled);
}
