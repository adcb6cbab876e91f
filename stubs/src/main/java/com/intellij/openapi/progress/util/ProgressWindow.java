// Stand-in for the host platform: the indicator of a modal task (the stand-in shows its text in no window).
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.project.Project;

public class ProgressWindow extends EmptyProgressIndicator {
  private final boolean myShouldShowCancel;
  private final Project myProject;
  private String myTitle;

  public ProgressWindow(boolean shouldShowCancel, Project project) {
    myShouldShowCancel = shouldShowCancel;
    myProject = project;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }
}
