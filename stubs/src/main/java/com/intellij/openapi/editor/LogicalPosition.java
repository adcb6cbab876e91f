// Stand-in for the host platform.
package com.intellij.openapi.editor;

/** A line and column of an editor's text, both from 0. */
public record LogicalPosition(int line, int column) {
}
