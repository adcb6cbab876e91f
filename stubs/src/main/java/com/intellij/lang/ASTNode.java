// Stand-in for the host platform: a node of a parsed file's syntax tree.
package com.intellij.lang;

import com.intellij.psi.tree.IElementType;

/** The syntax node of an element: here only its type. */
public interface ASTNode {
  IElementType getElementType();
}
