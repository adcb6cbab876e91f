// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** A live template. */
public abstract class Template {
  public abstract String getString();
}
