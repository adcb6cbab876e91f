package com.intellij.database.view

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.DatabaseBundle
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.access.DatabaseCredentialsUi
import com.intellij.database.dataSource.LocalDataSource
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.MessageType
import com.intellij.ui.components.JBPasswordField
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.Nls

/** The prompt of askSslCredentials: the passphrase of the data source's SSL key, the stored one filled in; OK stores it, cancel gives null. */
internal class DatabaseUiServiceImplSslPassphrasePrompt(
  private val dc: DatabaseCredentials,
  private val dataSource: LocalDataSource,
  private val previous: String?,
  private val project: Project,
  private val error: Boolean,
  private val message: @Nls String?,
) : suspend (CoroutineScope) -> OneTimeString? {
  override suspend fun invoke(scope: CoroutineScope): OneTimeString? = withContext(Dispatchers.EDT) {
    val field = JBPasswordField()
    field.text = previous.orEmpty()
    field.columns = 20
    val icon = (if (error) MessageType.ERROR else MessageType.WARNING).defaultIcon
    val builder = DatabaseCredentialsUi.prepareDialog(project, icon, field, DatabaseBundle.message("dialog.title.connecting.to", dataSource.name),
                                                      message.orEmpty())
    builder.setPreferredFocusComponent(field)
    if (builder.show() != DialogWrapper.OK_EXIT_CODE) return@withContext null
    val passphrase = String(field.password)
    dc.setSslPassphrase(dataSource, passphrase)
    OneTimeString(passphrase)
  }
}
