// Stand-in for the host platform: the parser definitions of languages (registered as lang.parserDefinition).
package com.intellij.lang;

import com.intellij.host.HostComponentManager;
import com.intellij.host.PluginRegistry;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private LanguageParserDefinitions() {}

  /** The definition registered for the language or its base language, or null. */
  public ParserDefinition forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions("com.intellij.lang.parserDefinition")) {
        if (!l.getID().equals(r.get("language"))) continue;
        try {
          return (ParserDefinition)HostComponentManager.loadClass(r.get("implementationClass")).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }
}
