// Stand-in for the host platform: an extension registered per language (each registration names its language and implementationClass).
package com.intellij.lang;

import com.intellij.host.HostComponentManager;
import com.intellij.host.PluginRegistry;

public class LanguageExtension<T> {
  private final String myName;

  public LanguageExtension(String epName) {
    myName = epName;
  }

  /** A new instance of the extension registered for the language or its nearest base language, or null. */
  @SuppressWarnings("unchecked")
  public T forLanguage(Language language) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (PluginRegistry.Registration r : PluginRegistry.getInstance().extensions(myName)) {
        if (!l.getID().equals(r.get("language"))) continue;
        try {
          return (T)HostComponentManager.loadClass(r.get("implementationClass")).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }
}
