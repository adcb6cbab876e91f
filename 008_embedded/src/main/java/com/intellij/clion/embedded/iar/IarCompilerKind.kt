package com.intellij.clion.embedded.iar

import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind

/** IAR's C/C++ compilers (iccarm, iccrx, iccriscv...), recognized by their executables' names. */
object IarCompilerKind : OCCompilerKind {
  override val name: String = "IAR"
}

/** IAR's compilers whose C++ is Embedded C++ (iccavr, icc8051, icc430, iccstm8...). */
object IarEmbeddedCPPCompilerKind : OCCompilerKind {
  override val name: String = "IAR Embedded C++"
}
