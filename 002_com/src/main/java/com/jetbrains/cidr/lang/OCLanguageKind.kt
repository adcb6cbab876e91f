package com.jetbrains.cidr.lang

/**
 * A language of the C family a source file is compiled as.
 */
interface OCLanguageKind {
  val displayName: String
}
