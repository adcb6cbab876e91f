/*
 * Abstract base for debug target macros on the platform Macro type, adding no members.
 */
package com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets

import com.intellij.ide.macro.Macro

abstract class DebugTargetMacro : Macro()
