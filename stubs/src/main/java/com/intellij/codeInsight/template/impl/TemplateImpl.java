// Stand-in for the host platform.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Template;

import java.util.ArrayList;
import java.util.List;

/** A live template: its abbreviation, its text with $NAME$ variables, their expressions and the contexts it is enabled in. */
public final class TemplateImpl extends Template {
  private final String myKey;
  private final String myString;
  private final String myDescription;
  private final List<Variable> myVariables = new ArrayList<>();
  private final TemplateContext myContext = new TemplateContext();

  public TemplateImpl(String key, String string, String description) {
    myKey = key;
    myString = string;
    myDescription = description;
  }

  public String getKey() {
    return myKey;
  }

  @Override
  public String getString() {
    return myString;
  }

  public String getDescription() {
    return myDescription;
  }

  public List<Variable> getVariables() {
    return myVariables;
  }

  public TemplateContext getTemplateContext() {
    return myContext;
  }
}
