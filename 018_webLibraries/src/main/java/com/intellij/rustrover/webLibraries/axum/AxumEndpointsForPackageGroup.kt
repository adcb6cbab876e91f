/*
 * Crates scanned for one package, and whether test routes count.
 */
package com.intellij.rustrover.webLibraries.axum

import org.ixbetec.lang.core.crate.Crate

internal data class AxumEndpointsForPackageGroup(
  val crates: List<Crate>,
  val fromTests: Boolean
)
