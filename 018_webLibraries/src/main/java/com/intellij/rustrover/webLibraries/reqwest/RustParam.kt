/*
 * Pairs an HTTP parameter name with its Rust name and type.
 */
package com.intellij.rustrover.webLibraries.reqwest

internal data class RustParam(
  val httpName: String,
  val rustName: String,
  val rustType: String,
)
