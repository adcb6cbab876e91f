// Stand-in for the host platform: the type of a module.
package com.intellij.openapi.module;

public record ModuleType(String id) {
  public String getId() {
    return id;
  }
}
