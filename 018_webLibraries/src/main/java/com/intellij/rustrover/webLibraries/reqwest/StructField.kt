/*
 * Pairs a field's Rust name and Rust type with its originalName.
 */
package com.intellij.rustrover.webLibraries.reqwest

internal data class StructField(
    val rustName: String,
    val rustType: String,
    val originalName: String,
)
