/*
 * Wraps a source position for a SQL program, delegating all XSourcePosition calls to it except
 * getFile, which returns the program source's file.
 */
package com.intellij.database.debugger

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.xdebugger.XSourcePosition

data class SqlProgramPosition(val source: SqlProgramSource, val xPosition: XSourcePosition) : XSourcePosition by xPosition {

  constructor(source: SqlProgramSource, fileLine: Int) :
    this(source, createVirtualFilePosition(source.virtualFile, fileLine))

  /**
   * Overrides delegation so the file always comes from source, not from xPosition.
   */
  override fun getFile(): VirtualFile = source.virtualFile

  override fun createNavigatable(project: Project): Navigatable = xPosition.createNavigatable(project)
}
