// Stand-in for the host platform.
package com.intellij.openapi.actionSystem;

/** Where an action goes in a group: first, last, or before or after another action. */
public enum Anchor { FIRST, LAST, BEFORE, AFTER }
