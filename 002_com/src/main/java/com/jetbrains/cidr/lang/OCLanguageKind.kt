package com.jetbrains.cidr.lang

/**
 * A language of the C family a source file is compiled as.
 */
interface OCLanguageKind {
  val displayName: String

  /** Whether sources of this language are CUDA, compiled by NVCC. */
  val isCuda: Boolean
    get() = false
}

/** CUDA sources. */
enum class CUDALanguageKind(override val displayName: String) : OCLanguageKind {
  CUDA("CUDA");

  override val isCuda: Boolean
    get() = true
}
