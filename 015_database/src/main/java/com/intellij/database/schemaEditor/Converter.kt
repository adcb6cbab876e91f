/*
 * Holds paired functions that convert values from B to A and from A to B.
 */
package com.intellij.database.schemaEditor

internal data class Converter<A, B>(val from: (B) -> A, val to: (A) -> B)
