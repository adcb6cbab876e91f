// Stand-in for the host platform: where a tab strip is.
package com.intellij.ui.tabs;

public enum JBTabsPosition { top, left, bottom, right }
