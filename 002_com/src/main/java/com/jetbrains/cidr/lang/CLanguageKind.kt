package com.jetbrains.cidr.lang

/**
 * The languages of the C family.
 */
enum class CLanguageKind(override val displayName: String, override val defaultSourceExtension: String) : OCLanguageKind {
  C("C", "c"),
  CPP("C++", "cpp"),
  OBJ_C("Objective-C", "m"),
  OBJ_CPP("Objective-C++", "mm");
}
