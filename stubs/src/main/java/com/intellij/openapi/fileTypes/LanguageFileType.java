// Stand-in for the host platform.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;

/** A file type whose files hold text of one language. */
public abstract class LanguageFileType implements FileType {
  private final Language language;

  protected LanguageFileType(Language language) {
    this.language = language;
  }

  public final Language getLanguage() {
    return language;
  }
}
