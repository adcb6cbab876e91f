/*
 * Marker written as an HTML comment, so it renders invisibly.
 */
@file:JvmName("DbBaseDocumentationDelegateKt")

package com.intellij.database.psi.documentation.delegates

const val ASYNC_DOC_CUT = "<!-- async-doc-cut -->"
