/*
 * Lets plugins map a caret offset in an editor to a function's fully qualified name and line
 * range; the companion asks every registered provider in turn.
 */
package com.jetbrains.cidr.cpp.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import kotlin.ranges.IntRange

interface CLionShowAssemblyFuncInfoProvider {
  data class FuncInfo(val fqn: String, val lineRange: IntRange)

  fun getFuncInfo(editor: Editor, offset: Int): FuncInfo?

  companion object {
    val EP_NAME: ExtensionPointName<CLionShowAssemblyFuncInfoProvider> = ExtensionPointName("clion.showAssembly.funcInfoProvider")

    fun getFuncInfo(editor: Editor, offset: Int): FuncInfo? {
      // The first non-null answer in registration order wins, and null comes back when no provider
      // recognises the offset.
      return EP_NAME.extensions.firstNotNullOfOrNull {
        it.getFuncInfo(editor, offset)
      }
    }
  }
}
