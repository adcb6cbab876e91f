/*
 * Forwards a transaction and identity unchanged to previewUpdatedInTran, as a suspending extension
 * on the preview manager.
 */
package com.intellij.database.dbimport.editor

import com.intellij.database.schemaEditor.DbModelTransactionManager
import com.intellij.database.schemaEditor.ElementIdentity

internal suspend fun DbImportDataPreviewManager.previewUpdatedTransaction(tran: DbModelTransactionManager.DbModelTransaction, id: ElementIdentity<*>) = previewUpdatedInTran(tran, id)
