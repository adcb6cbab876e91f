package com.jetbrains.cidr.lang.workspace.compiler

/**
 * What a build system tells of a compiler beside its switches, by kind of feature (the host compiler of a compiler
 * driver, say).
 */
class OCCompilerFeatures(private val features: Map<Type<*>, Any> = emptyMap()) {
  /** A kind of feature and the type of its value. */
  class Type<T>(private val id: String) {
    override fun toString(): String = id
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> get(type: Type<T>): T? = features[type] as T?

  /** The compiler a compiler driver (nvcc) hands the C/C++ code to. */
  object HostCompilerKind {
    @JvmField
    val HOST_COMPILER_KIND: Type<OCCompilerKind> = Type("hostCompilerKind")
  }

  companion object {
    @JvmField
    val EMPTY: OCCompilerFeatures = OCCompilerFeatures()
  }
}
