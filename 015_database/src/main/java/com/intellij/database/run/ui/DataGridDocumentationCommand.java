package com.intellij.database.run.ui;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What a link of a grid's quick documentation asks for: the cells as a table or transposed, a value whole, the rows counted. */
public enum DataGridDocumentationCommand {
  REGULAR("regular"),
  TRANSPOSED("transposed"),
  FULL_VALUE("full-value"),
  COUNT("count");

  private final String myCode;

  DataGridDocumentationCommand(@NotNull String code) {
    myCode = code;
  }

  /** The command's part of a link's section. */
  public @NotNull String code() {
    return myCode;
  }

  /** The command of a link's section (its code) or of a kept view mode (its name); the default for any other text. */
  public static @Nullable DataGridDocumentationCommand getCommand(@Nullable String text, @Nullable DataGridDocumentationCommand defaultCommand) {
    for (DataGridDocumentationCommand command : values()) {
      if (command.myCode.equals(text) || command.name().equals(text)) return command;
    }
    return defaultCommand;
  }
}
