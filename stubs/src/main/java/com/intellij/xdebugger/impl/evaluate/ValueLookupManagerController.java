// Stand-in for the host platform: the value lookup of debuggers (the stand-in shows none; listening is kept as a flag).
package com.intellij.xdebugger.impl.evaluate;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public final class ValueLookupManagerController {
  private static final Map<Project, ValueLookupManagerController> INSTANCES = new WeakHashMap<>();
  private boolean myListening;

  public static synchronized ValueLookupManagerController getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, p -> new ValueLookupManagerController());
  }

  public void startListening() {
    myListening = true;
  }

  public boolean isListening() {
    return myListening;
  }
}
