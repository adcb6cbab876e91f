// Stand-in for the host platform.
package com.intellij.openapi.module;

/** A module of a project. */
public interface Module {
  Module[] EMPTY_ARRAY = new Module[0];

  String getName();

  default com.intellij.openapi.project.Project getProject() {
    return null;
  }
}
