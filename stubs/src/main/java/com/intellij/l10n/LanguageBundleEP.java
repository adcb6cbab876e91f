// Stand-in for the host platform.
package com.intellij.l10n;

/** A language pack's registration: the locale it translates to. */
public final class LanguageBundleEP {
  public String locale;
}
