// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

public final class FileTypes {
  /** Text of no language. */
  public static final LanguageFileType PLAIN_TEXT = new LanguageFileType(new Language("TEXT") {}) {
    @Override
    public String getName() {
      return "PLAIN_TEXT";
    }
  };

  private FileTypes() {}
}
