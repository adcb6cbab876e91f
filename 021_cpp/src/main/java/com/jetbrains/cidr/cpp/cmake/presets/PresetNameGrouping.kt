/*
 * Groups preset names by themselves, so Grouping operations such as eachCount count duplicate
 * names.
 */
package com.jetbrains.cidr.cpp.cmake.presets

import kotlin.collections.Grouping

private class PresetNameGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()
    override fun keyOf(element: String): String = element
}
