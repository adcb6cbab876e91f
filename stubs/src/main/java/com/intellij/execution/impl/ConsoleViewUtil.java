// Stand-in for the host platform: prints text to a console, line by line.
package com.intellij.execution.impl;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;

public final class ConsoleViewUtil {
  private ConsoleViewUtil() {}

  /** Prints the text; after each line break the callback runs. */
  public static void printWithHighlighting(ConsoleView console, String text, SyntaxHighlighter highlighter, Runnable doOnNewLine) {
    int start = 0;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) != '\n') continue;
      console.print(text.substring(start, i + 1), ConsoleViewContentType.NORMAL_OUTPUT);
      start = i + 1;
      if (doOnNewLine != null) doOnNewLine.run();
    }
    if (start < text.length()) console.print(text.substring(start), ConsoleViewContentType.NORMAL_OUTPUT);
  }
}
