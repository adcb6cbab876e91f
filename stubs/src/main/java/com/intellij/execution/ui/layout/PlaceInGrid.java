// Stand-in for the host platform: where a tab goes in a run session's layout.
package com.intellij.execution.ui.layout;

public enum PlaceInGrid { left, center, right, bottom }
