// Stand-in for the host platform.
@file:JvmName("UriFragments")
package com.intellij.util

import java.net.URI

/** The same URI with the given fragment, or none when it is null. */
fun URI.withFragment(fragment: String?): URI = URI(scheme, schemeSpecificPart, fragment)
