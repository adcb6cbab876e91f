/*
 * Stores two optional target names and an elevation flag, false by default, each serialized as an
 * XML attribute.
 */
package com.jetbrains.cidr.cpp.execution

import com.intellij.openapi.components.BaseState
import com.intellij.util.xmlb.annotations.Attribute

class CMakeExplicitTargetBeforeRunTaskState : BaseState() {
  @get:Attribute
  var explicitTargetName by string()

  @get:Attribute
  var predefinedTargetName by string()

  @get:Attribute
  var isElevated by property(false)
}
