// Stand-in for the host platform.
package com.intellij.l10n;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

/** The language pack the host runs with: the first languageBundle registered by a plugin, or none. */
public final class LocalizationUtil {
  private static final ExtensionPointName<LanguageBundleEP> LANGUAGE_BUNDLE = ExtensionPointName.create("com.intellij.languageBundle");

  private LocalizationUtil() {}

  public static LanguageBundleEP findLanguageBundle() {
    List<LanguageBundleEP> bundles = LANGUAGE_BUNDLE.getExtensionList();
    return bundles.isEmpty() ? null : bundles.get(0);
  }
}
