// Stand-in for the terminal emulator library (the host's terminal): the screen, as the lines of a text area.
package com.jediterm.terminal.model;

import com.jediterm.terminal.Terminal;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** Keeps what the terminal shows as text: the cursor is at the end of the last line, or at the start of it after a carriage return. */
public class JediTerminal implements Terminal {
  private final StringBuilder text = new StringBuilder();
  private final JTextArea area;
  private int lineStart;
  private int cursor;
  private boolean autoNewLine;

  public JediTerminal(JTextArea area) {
    this.area = area;
  }

  /** What the terminal shows. */
  public synchronized String getText() {
    return text.toString();
  }

  @Override
  public synchronized void writeUnwrappedString(String string) {
    for (char c : string.toCharArray()) put(c);
    changed();
  }

  private void put(char c) {
    if (cursor < text.length() && text.charAt(cursor) != '\n') text.setCharAt(cursor, c);
    else text.insert(cursor, c);
    cursor++;
  }

  @Override
  public synchronized void nextLine() {
    carriageReturnImpl();
    newLineImpl();
    changed();
  }

  @Override
  public synchronized void newLine() {
    if (autoNewLine) carriageReturnImpl();
    newLineImpl();
    changed();
  }

  private void newLineImpl() {
    int column = cursor - lineStart;
    int end = text.indexOf("\n", cursor);
    if (end < 0) {
      text.append('\n');
      end = text.length() - 1;
    }
    lineStart = end + 1;
    int nextEnd = text.indexOf("\n", lineStart);
    int lineLength = (nextEnd < 0 ? text.length() : nextEnd) - lineStart;
    while (lineLength < column) {
      text.insert(lineStart + lineLength, ' ');
      lineLength++;
    }
    cursor = lineStart + column;
  }

  @Override
  public synchronized void carriageReturn() {
    carriageReturnImpl();
  }

  private void carriageReturnImpl() {
    cursor = lineStart;
  }

  @Override
  public synchronized void backspace() {
    if (cursor > lineStart) cursor--;
  }

  @Override
  public synchronized void setAutoNewLine(boolean enabled) {
    autoNewLine = enabled;
  }

  private void changed() {
    String now = text.toString();
    SwingUtilities.invokeLater(() -> area.setText(now));
  }
}
