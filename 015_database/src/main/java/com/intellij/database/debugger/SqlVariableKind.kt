/*
 * Variable kinds, each displayed as its lowercased name, so ARG shows "arg".
 */
package com.intellij.database.debugger

import com.intellij.openapi.util.text.StringUtil

enum class SqlVariableKind {
  FIELD,
  GLOBAL,
  LOCAL,
  ARG;

  val displayName get() = StringUtil.toLowerCase(name)
}
