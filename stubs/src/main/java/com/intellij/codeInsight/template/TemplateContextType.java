// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** A kind of place templates apply in (registered as "liveTemplateContext"), by id. */
public abstract class TemplateContextType {
  private final String myContextId;
  private final String myPresentableName;

  protected TemplateContextType(String contextId, String presentableName) {
    myContextId = contextId;
    myPresentableName = presentableName;
  }

  public String getContextId() {
    return myContextId;
  }

  public String getPresentableName() {
    return myPresentableName;
  }
}
