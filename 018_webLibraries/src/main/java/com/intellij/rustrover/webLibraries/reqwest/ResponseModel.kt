/*
 * Holds one response's code, with an optional Rust type and description.
 */
package com.intellij.rustrover.webLibraries.reqwest

internal data class ResponseModel(
  val code: String,
  val rustType: String?,
  val description: String?,
)
