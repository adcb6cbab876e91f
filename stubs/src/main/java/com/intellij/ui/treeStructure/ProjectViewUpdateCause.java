// Stand-in for the host platform: why the project view is refreshed.
package com.intellij.ui.treeStructure;

public enum ProjectViewUpdateCause { ACTION, PLUGIN_DBE, SETTINGS, UNKNOWN }
