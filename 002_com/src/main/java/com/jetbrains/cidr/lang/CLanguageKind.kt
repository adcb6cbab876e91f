package com.jetbrains.cidr.lang

/**
 * The languages of the C family.
 */
enum class CLanguageKind(override val displayName: String) : OCLanguageKind {
  C("C"),
  CPP("C++"),
  OBJ_C("Objective-C"),
  OBJ_CPP("Objective-C++");
}
