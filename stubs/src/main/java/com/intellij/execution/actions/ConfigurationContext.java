// Stand-in for the host platform: where a run configuration is made from (the selected elements of a data context).
package com.intellij.execution.actions;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class ConfigurationContext {
  private final DataContext myDataContext;
  private final String myPlace;

  private ConfigurationContext(DataContext dataContext, String place) {
    myDataContext = dataContext;
    myPlace = place;
  }

  public static ConfigurationContext getFromContext(DataContext dataContext, String place) {
    return new ConfigurationContext(dataContext, place);
  }

  public DataContext getDataContext() {
    return myDataContext;
  }

  public String getPlace() {
    return myPlace;
  }

  public Project getProject() {
    return CommonDataKeys.PROJECT.getData(myDataContext);
  }

  public Module getModule() {
    return null;
  }

  public PsiElement getPsiLocation() {
    return CommonDataKeys.PSI_ELEMENT.getData(myDataContext);
  }

  public RunnerAndConfigurationSettings getConfiguration() {
    return null;
  }
}
