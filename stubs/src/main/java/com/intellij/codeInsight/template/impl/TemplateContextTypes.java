// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;

/** The registered template context types. */
public final class TemplateContextTypes {
  private static final ExtensionPointName<TemplateContextType> EP_NAME = ExtensionPointName.create("com.intellij.liveTemplateContext");

  private TemplateContextTypes() {
  }

  public static List<TemplateContextType> getAllContextTypes() {
    return EP_NAME.getExtensionList();
  }
}
