/*
 * Holds one debug profile's persisted fields under a debug-profile XML tag. Scope and share are
 * marked transient, so the serializer skips them, and after reading they default to IDE scope and
 * unshared.
 */
package com.intellij.cidr.debugger.profiles

import com.intellij.openapi.util.NlsSafe
import com.intellij.util.xmlb.annotations.Tag
import kotlin.jvm.JvmField
import kotlin.jvm.Transient
import org.jdom.Element
import org.jetbrains.annotations.ApiStatus

/**
 * Serializable debug profile settings.
 */
@Tag("debug-profile")
@ApiStatus.Internal
class CidrDebugProfileSettings {
  @JvmField
  @Transient
  var scope: CidrDebugProfileScope = CidrDebugProfileScope.IDE

  @JvmField
  @Transient
  var share: Boolean = false

  @JvmField
  var id: String? = null

  @JvmField
  var type: String? = null

  @NlsSafe
  @JvmField
  var name: String? = null

  @JvmField
  var settings: Element? = null
}
