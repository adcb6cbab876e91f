// Stand-in for the host platform: the DTD language.
package com.intellij.lang.dtd;

import com.intellij.lang.Language;

public final class DTDLanguage extends Language {
  public static final DTDLanguage INSTANCE = new DTDLanguage();

  private DTDLanguage() {
    super("DTD");
  }
}
