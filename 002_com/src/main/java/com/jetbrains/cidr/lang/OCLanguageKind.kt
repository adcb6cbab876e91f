package com.jetbrains.cidr.lang

/**
 * A language of the C family a source file is compiled as.
 */
interface OCLanguageKind {
  val displayName: String

  /** The extension of a source file of this language (a compiler tells the language by it). */
  val defaultSourceExtension: String

  /** Whether sources of this language are CUDA, compiled by NVCC. */
  val isCuda: Boolean
    get() = false
}

/** CUDA sources. */
enum class CUDALanguageKind(override val displayName: String, override val defaultSourceExtension: String) : OCLanguageKind {
  CUDA("CUDA", "cu");

  override val isCuda: Boolean
    get() = true
}
