// Stand-in for the host platform: the background highlighting; restarting it re-highlights a file on next show.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public final class DaemonCodeAnalyzer {
  private static final java.util.Map<Project, DaemonCodeAnalyzer> INSTANCES = new java.util.WeakHashMap<>();
  private final List<Object> myRestarts = new ArrayList<>();

  public static synchronized DaemonCodeAnalyzer getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new DaemonCodeAnalyzer());
  }

  public synchronized void restart(PsiFile file, Object reason) {
    myRestarts.add(reason);
  }

  public synchronized void restart() {
    myRestarts.add("all");
  }
}
