package com.jetbrains.cidr.lang.workspace.compiler

/**
 * A kind of C/C++ compiler, which tells how its switches are written.
 */
interface OCCompilerKind {
  val name: String
}
