/*
 * Shows a placeholder frame in the debugger's stack list, rendered only as a grayed, localized
 * native-code label with the standard debugger frame icon.
 */
package com.jetbrains.cidr.cpp.execution.debugger

import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.cidr.cpp.CMakeBundle

class CMakeNativeStackFrame : XStackFrame() {
  override fun customizePresentation(component: ColoredTextContainer) {
    component.append(CMakeBundle.message("cmake.dbg.native.code.frame"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
    component.setIcon(AllIcons.Debugger.Frame)
  }
}
