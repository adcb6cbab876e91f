// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
