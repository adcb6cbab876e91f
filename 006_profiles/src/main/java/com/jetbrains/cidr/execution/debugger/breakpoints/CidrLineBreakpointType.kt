package com.jetbrains.cidr.execution.debugger.breakpoints

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpointType

/** Line breakpoints in C, C++ and assembly sources. */
class CidrLineBreakpointType : XLineBreakpointType<CidrLineBreakpointProperties>(ID, "C/C++ Line Breakpoints") {
  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean =
    !file.isDirectory && file.extension?.lowercase() in SOURCE_EXTENSIONS

  override fun createBreakpointProperties(file: VirtualFile, line: Int): CidrLineBreakpointProperties = CidrLineBreakpointProperties()

  companion object {
    const val ID: String = "com.jetbrains.cidr.execution.debugger.OCBreakpointType"
    private val SOURCE_EXTENSIONS = setOf("c", "cc", "cpp", "cxx", "c++", "h", "hh", "hpp", "hxx", "inl", "m", "mm", "s", "asm")
  }
}

/** A C/C++ line breakpoint keeps no settings of its own besides its condition. */
class CidrLineBreakpointProperties : XBreakpointProperties<CidrLineBreakpointProperties>() {
  override fun getState(): CidrLineBreakpointProperties = this

  override fun loadState(state: CidrLineBreakpointProperties) {
  }
}
