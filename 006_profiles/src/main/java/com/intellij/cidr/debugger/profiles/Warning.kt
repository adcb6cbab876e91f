package com.intellij.cidr.debugger.profiles

/**
 * A problem with a debug profile: a short text and a longer description.
 */
data class Warning(val text: String, val description: String)
