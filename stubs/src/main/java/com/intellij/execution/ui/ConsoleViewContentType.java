// Stand-in for the host platform.
package com.intellij.execution.ui;

/** The kind of text printed to a console. */
public final class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");

  private final String name;

  private ConsoleViewContentType(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
