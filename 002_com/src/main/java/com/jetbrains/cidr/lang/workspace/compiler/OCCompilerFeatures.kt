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

  /** What a compiler's language supports, as its predefined macros tell. */
  object Feature {
    /** The C++ standard, `__cplusplus` (201703 for C++17). */
    @JvmField
    val CPP_STANDARD: Type<Long> = Type("cppStandard")

    /** The C standard, `__STDC_VERSION__` (201112 for C11). */
    @JvmField
    val C_STANDARD: Type<Long> = Type("cStandard")

    @JvmField
    val EXCEPTIONS: Type<Boolean> = Type("exceptions")

    @JvmField
    val RTTI: Type<Boolean> = Type("rtti")

    @JvmField
    val CHAR_UNSIGNED: Type<Boolean> = Type("charUnsigned")

    @JvmField
    val HAS_HAS_INCLUDE_NEXT: Type<Boolean> = Type("hasHasIncludeNext")

    /** The `@` operator that places a variable at an address. */
    @JvmField
    val DATA_PLACEMENT_OPERATOR: Type<Boolean> = Type("dataPlacementOperator")
  }

  /** The sizes of the basic types, in bytes, as a compiler predefines `__NAME_SIZE__`. */
  enum class TypeSize { SHORT, INT, LONG, LONG_LONG, FLOAT, DOUBLE, LONG_DOUBLE, POINTER }

  companion object {
    @JvmField
    val EMPTY: OCCompilerFeatures = OCCompilerFeatures()
  }
}
