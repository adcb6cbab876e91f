// Stand-in for the host platform: a component (such as a toolbar button) that stands for an action.
package com.intellij.openapi.actionSystem;

public interface AnActionHolder {
  AnAction getAction();
}
