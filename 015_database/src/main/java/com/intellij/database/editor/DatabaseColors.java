package com.intellij.database.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

/** The text attributes keys of the database consoles: the statement about to run, parameters and the parameter at the caret. */
public final class DatabaseColors {
  public static final TextAttributesKey CONSOLE_RANGE_TO_EXECUTE = TextAttributesKey.createTextAttributesKey("CONSOLE_RANGE_TO_EXECUTE");
  public static final TextAttributesKey CONSOLE_PARAMETER = TextAttributesKey.createTextAttributesKey("CONSOLE_PARAMETER");
  public static final TextAttributesKey CONSOLE_SELECTED_PARAMETER = TextAttributesKey.createTextAttributesKey("CONSOLE_SELECTED_PARAMETER");

  private DatabaseColors() {
  }
}
