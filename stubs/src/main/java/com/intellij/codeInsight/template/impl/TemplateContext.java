// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.TemplateContextType;

import java.util.HashSet;
import java.util.Set;

/** The context types (by id) a template is enabled in. */
public final class TemplateContext {
  private final Set<String> myEnabled = new HashSet<>();

  public boolean isEnabled(TemplateContextType type) {
    return myEnabled.contains(type.getContextId());
  }

  public void setEnabled(String contextId, boolean enabled) {
    if (enabled) myEnabled.add(contextId);
    else myEnabled.remove(contextId);
  }
}
