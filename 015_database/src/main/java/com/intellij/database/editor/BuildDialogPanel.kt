/*
 * Gives the editor model a dialog panel builder that always returns null.
 */
package com.intellij.database.editor

import com.intellij.database.actions.ddl.DbModifyObjectDialogPanel

suspend fun TableStructureEditorModel.buildDialogPanel(): DbModifyObjectDialogPanel? = null
