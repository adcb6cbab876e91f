/*
 * Maps the "jetbrains.com/clion" vendor entry to CLionData. toolchain yields null if either level
 * is absent.
 */
package com.jetbrains.cidr.cpp.cmake.presets.parser.kotlin.common

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JBVendorData(
  @SerialName("jetbrains.com/clion") val clionData: CLionData? = null) {

  val toolchain get() = clionData?.toolchain
}
