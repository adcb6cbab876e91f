// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

public abstract class Shortcut {
}
