// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import java.util.ArrayList;
import java.util.List;

/** A named set of templates (a template file's templateSet). */
public final class TemplateGroup {
  private final String myName;
  private final List<TemplateImpl> myElements = new ArrayList<>();

  public TemplateGroup(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public List<TemplateImpl> getElements() {
    return myElements;
  }
}
