// Stand-in for the host platform.
package com.intellij.host;

import com.intellij.idea.Main;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Typed commands whose body is a static method (HostProject, String, PrintStream) of a class of a part, found by name. */
public final class HostCommands {
  private HostCommands() {}

  public static Main.Command byName(String className, String methodName) {
    return (project, argument, out) -> {
      Class<?> type;
      try {
        type = Class.forName(className, true, HostCommands.class.getClassLoader());
      }
      catch (ClassNotFoundException e) {
        out.println("the part of this command is not loaded: " + className);
        return;
      }
      Method method = type.getMethod(methodName, HostProject.class, String.class, java.io.PrintStream.class);
      try {
        method.invoke(null, project, argument, out);
      }
      catch (InvocationTargetException e) {
        throw e.getCause() instanceof Exception ex ? ex : new RuntimeException(e.getCause());
      }
    };
  }
}
