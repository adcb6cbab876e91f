// Stand-in for the regular-expression language: the language of regular expressions (java.util.regex syntax).
package org.intellij.lang.regexp;

import com.intellij.lang.Language;

public final class RegExpLanguage extends Language {
  public static final RegExpLanguage INSTANCE = new RegExpLanguage();

  private RegExpLanguage() {
    super("RegExp");
  }

  @Override
  public String getDisplayName() {
    return "Regular Expression";
  }
}
