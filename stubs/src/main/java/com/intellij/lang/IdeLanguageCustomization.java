// Stand-in for the host platform.
package com.intellij.lang;

import com.intellij.openapi.application.ApplicationManager;

import java.util.List;

/** Which languages the IDE is mainly for; registered as an application service. */
public abstract class IdeLanguageCustomization {
  public static IdeLanguageCustomization getInstance() {
    return ApplicationManager.getApplication().getService(IdeLanguageCustomization.class);
  }

  public abstract List<Language> getPrimaryIdeLanguages();
}
