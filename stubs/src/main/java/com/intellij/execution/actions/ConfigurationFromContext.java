// Stand-in for the host platform: a run configuration made from a context, with the element it came from.
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.psi.PsiElement;

public class ConfigurationFromContext {
  private final RunnerAndConfigurationSettings mySettings;
  private final PsiElement mySourceElement;

  public ConfigurationFromContext(RunnerAndConfigurationSettings settings, PsiElement sourceElement) {
    mySettings = settings;
    mySourceElement = sourceElement;
  }

  public RunnerAndConfigurationSettings getConfigurationSettings() {
    return mySettings;
  }

  public PsiElement getSourceElement() {
    return mySourceElement;
  }
}
