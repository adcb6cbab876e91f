package com.jetbrains.cidr.cpp.cmake.actions.newFile.base

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

/** A target new files can be added to: its name, the element of the build file that defines it (none while it is only planned). */
interface NewFileTarget<E : PsiElement> {
  val name: String

  val element: E?

  /** Adds the files to the target in its build file (defining the target there when it is new). Runs in a write command. */
  fun addFiles(files: List<VirtualFile>)
}

/** A kind of target a new one can be made as. */
interface TargetType {
  val presentableName: String
}
