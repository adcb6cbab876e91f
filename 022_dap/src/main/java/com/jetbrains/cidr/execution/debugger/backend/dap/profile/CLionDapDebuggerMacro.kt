/*
 * Base for the debugger macros here: it stores a fixed name and description and hands them back
 * unchanged to the macro framework.
 */
package com.jetbrains.cidr.execution.debugger.backend.dap.profile

import com.intellij.ide.macro.Macro

abstract class CLionDapDebuggerMacro(val myName: String, val myDescription: String) : Macro() {
  override fun getName(): String {
    return myName
  }

  override fun getDescription(): String {
    return myDescription
  }

}
