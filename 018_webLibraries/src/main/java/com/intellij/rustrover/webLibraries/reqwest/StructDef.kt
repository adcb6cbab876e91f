/*
 * Names a struct with its fields and a stub flag that defaults to false.
 */
package com.intellij.rustrover.webLibraries.reqwest

internal data class StructDef(val name: String, val fields: List<StructField>, val isStub: Boolean = false)
