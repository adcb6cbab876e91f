// Stand-in for the host platform.
package com.intellij.lang.annotation;

public interface ProblemGroup {
  String getProblemName();
}
