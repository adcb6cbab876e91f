// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

public final class FileTypes {
  /** Text of no language. */
  public static final LanguageFileType PLAIN_TEXT = PlainTextFileType.INSTANCE;

  private FileTypes() {}
}
