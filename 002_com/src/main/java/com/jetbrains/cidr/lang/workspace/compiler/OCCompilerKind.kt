package com.jetbrains.cidr.lang.workspace.compiler

/**
 * A kind of C/C++ compiler: how its switches are written, and how a command line too long for the system is made
 * shorter.
 */
interface OCCompilerKind {
  val name: String

  val commandLineShortener: OCResponseFileShortener
    get() = OCResponseFileShortener.DEFAULT
}

object GCCCompilerKind : OCCompilerKind {
  override val name: String = "GCC"
}

object ClangCompilerKind : OCCompilerKind {
  override val name: String = "Clang"
}

object AppleClangCompilerKind : OCCompilerKind {
  override val name: String = "AppleClang"
}

object MSVCCompilerKind : OCCompilerKind {
  override val name: String = "MSVC"
}

object ClangClCompilerKind : OCCompilerKind {
  override val name: String = "ClangCl"
}
