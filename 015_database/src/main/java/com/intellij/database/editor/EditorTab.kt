/*
 * Names the three editor tabs: data, structure and code.
 */
package com.intellij.database.editor

enum class EditorTab {
  DATA_EDITOR,
  STRUCTURE_EDITOR,
  CODE_EDITOR,
}
