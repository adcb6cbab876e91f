/*
 * Tells whether the composite database table editor is on by reading the
 * "database.editor.composite" registry key, with false as the default.
 */
@file:JvmName("DatabaseCompositeTableEditorProviderKt")

package com.intellij.database.editor

import com.intellij.openapi.util.registry.Registry
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun isCompositeEditorEnabled(): Boolean = Registry.`is`("database.editor.composite", false)
