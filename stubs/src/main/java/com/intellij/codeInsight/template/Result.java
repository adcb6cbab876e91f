// Stand-in for the host platform.
package com.intellij.codeInsight.template;

/** The value an expression of a live template gives (its text is its toString()). */
public interface Result {
}
