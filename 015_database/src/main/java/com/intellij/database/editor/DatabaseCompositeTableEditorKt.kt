/*
 * Reports whether a file editor may work in dumb mode: its DUMB_AWARE user data flag must be true,
 * and an editor implementing PossiblyDumbAware must also report itself dumb-aware.
 */
package com.intellij.database.editor

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManagerKeys
import com.intellij.openapi.project.PossiblyDumbAware
import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
fun FileEditor.isDumbAware(): Boolean = getUserData(FileEditorManagerKeys.DUMB_AWARE) == true &&
                                        (this !is PossiblyDumbAware ||
                                         (this as PossiblyDumbAware).isDumbAware)
