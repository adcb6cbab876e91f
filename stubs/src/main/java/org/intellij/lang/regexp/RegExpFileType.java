// Stand-in for the regular-expression language: the file type of regular expressions.
package org.intellij.lang.regexp;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class RegExpFileType extends LanguageFileType {
  public static final RegExpFileType INSTANCE = new RegExpFileType();

  private RegExpFileType() {
    super(RegExpLanguage.INSTANCE);
  }

  @Override
  public String getName() {
    return "RegExp";
  }
}
