/*
 * Connects the cloud template communicator to the connection-templates UI: it picks what the owner
 * UI should show, loads templates from the server, and pushes applied changes back. Reads go
 * through myCache, which keeps one server update result until it is invalidated. refillAction only
 * peeks at that value, while getTemplates and reloadTemplates suspend until it is fetched. onApply
 * runs a blocking modal push with retries after rejections, then turns a rejection or error into a
 * configuration exception that carries a dialog handler; on success it commits locally and clears
 * the cache so the next read fetches again.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.DatabaseBundle
import com.intellij.database.cloud.jba.CloudCommunicator
import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.database.cloud.jba.DataSourceTemplateSendMessage
import com.intellij.database.cloud.jba.DataSourceTemplateUpdateMessage
import com.intellij.database.cloud.jba.DatabaseCloudSendResult
import com.intellij.database.cloud.jba.DatabaseCloudUpdateResult
import com.intellij.database.view.ui.DataSourceManagerDialog
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.ui.JBColor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.panel
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import javax.swing.JPanel

class CloudCommunicatorUIBridge(
  private val project: Project,
  internal val myOwnerUI: CloudCommunicatorUI,
  internal val myCommunicator: CloudCommunicator,
) {

  /**
   * Holds the last update result from the server; reloadTemplates, onApply and pushWithRetry
   * invalidate it so the next get runs calculateCache again.
   */
  private val myCache = RecalculableLazy {
    calculateCache()
  }

  /**
   * Shown instead of templates while logged out; the link starts the login runner in the owner
   * UI's coroutine scope.
   */
  private val myLogInPanel = panel {
    row {
      text(DatabaseBundle.message("tab.connection.templates.login.desc"))
        .align(AlignX.CENTER)
    }
    row {
      val loginLink = link(DatabaseBundle.message("tab.connection.templates.login.text")) {
        myOwnerUI.coroutineScope.launch(block = CloudCommunicatorUIBridgeLoginRunner(it, this@CloudCommunicatorUIBridge))
      }.align(AlignX.CENTER).component

      loginLink.isFocusable = false
    }
  }.let { placeComponentOnCenter(it) }

  internal fun refillAction(): FacadeActions {
    // Checked before the cache, so while logged out the login panel is shown whatever the cache
    // holds.
    if (!myCommunicator.isLoggedIn) return FacadeActions.ShowCustomComponent(myLogInPanel, "")
    // peek does not fetch, so with no value yet the UI gets TemplatesNotReady instead of waiting.
    val currentValue = myCache.peek() ?: return FacadeActions.TemplatesNotReady

    return getRefillAction(currentValue)
  }

  /**
   * An error gets a panel plus its message, a missing file gives an empty list with no version,
   * and success gives the templates with the server version.
   */
  private fun getRefillAction(currentValue: DatabaseCloudUpdateResult) = when (currentValue) {
    is DatabaseCloudUpdateResult.Error -> FacadeActions.ShowCustomComponent(createErrorPanel(currentValue), currentValue.message)
    DatabaseCloudUpdateResult.FileDeletedFromServer -> {
      // Logged as an error but still shown like NoFileOnServer.
      CloudCommunicatorUIBridgeKt.log.error("Should not happen: file deleted from server")
      FacadeActions.ShowTemplates(emptyList(), null)
    }
    DatabaseCloudUpdateResult.NoFileOnServer -> FacadeActions.ShowTemplates(emptyList(), null)
    is DatabaseCloudUpdateResult.Success<*> -> FacadeActions.ShowTemplates(currentValue.unpackTemplates(), currentValue.serverVersion)
  }

  /**
   * Drops every payload item that is not a DataSourceTemplate.
   */
  private fun DatabaseCloudUpdateResult.Success<*>.unpackTemplates() =
    this.data.filterIsInstance<DataSourceTemplate<*>>()

  /**
   * Invalidating first makes get fetch from the server instead of returning the held result.
   */
  internal suspend fun reloadTemplates(): FacadeActions {
    myCache.invalidate()
    return getRefillAction(myCache.get())
  }

  internal suspend fun getTemplates(): FacadeActions {
    return getRefillAction(myCache.get())
  }

  private suspend fun calculateCache(): DatabaseCloudUpdateResult {
    val message = DataSourceTemplateUpdateMessage(project)
    return myCommunicator.receiveUpdates(message)
  }

  /**
   * Sends the modified template of each commit entry, tagged with commit.version; pushWithRetry
   * always passes force as false.
   */
  internal suspend fun sendToCloudImpl(commit: ApplyCommit, force: Boolean): DatabaseCloudSendResult {
    val list = commit.data.map { it.modifiedTemplate }
    val message = DataSourceTemplateSendMessage(project, list)
    // A send that gives no answer counts as an error.
    return myCommunicator.send(message, commit.version, force) ?: DatabaseCloudSendResult.Error("")
  }

  /**
   * True for an exact match of one fixed host name or any text containing "unreachable"; "host
   * unreachable" matches, "timeout" does not.
   */
  fun isNetworkError(e: String): Boolean = e == "cloudconfig.jetbrains.com" || e.contains("unreachable")

  private fun createErrorPanel(currentValue: DatabaseCloudUpdateResult.Error): JPanel {
    val errorMessage = currentValue.message
    return panel {
      row {
        text(DatabaseBundle.message("tab.connection.templates.error.default"))
          .applyToComponent {
            foreground = JBColor.RED
          }
          .align(AlignX.CENTER)
      }
      // Non-network errors offer a link to the raw message, network errors get a fixed hint
      // instead.
      if (!isNetworkError(errorMessage)) {
        row {
          link(DatabaseBundle.message("tab.connection.templates.error.view.details")) {
            Messages.showErrorDialog(
              myOwnerUI.componentOwner,
              errorMessage,
              DatabaseBundle.message("tab.connection.templates.error.view.details.title")
            )
          }.align(AlignX.CENTER)
        }
      } else {
        row {
          text(DatabaseBundle.message("tab.connection.templates.error.network"))
            .applyToComponent {
              foreground = JBColor.RED
            }
            .align(AlignX.CENTER)
        }
      }
      row {
        // Refills with KeepRemoteVersion, taking the server's templates.
        button(DatabaseBundle.message("tab.connection.templates.error.fix")) {
          myOwnerUI.refill(TemplateConflictResolution.KeepRemoteVersion)
        }.align(AlignX.CENTER)
      }
    }.let { placeComponentOnCenter(it) }
  }

  /**
   * Blocks under modal progress while pushing; each failure becomes an exception whose lambda
   * shows a dialog and returns a Boolean.
   */
  @Throws(DataSourceManagerDialog.DataSourceConfigurationException::class)
  internal fun onApply(commit: ApplyCommit) {
    val result = pushWithRetry(commit)
    when (result) {
      is DatabaseCloudSendResult.Rejected -> {
        throw DataSourceManagerDialog.DataSourceConfigurationException(
          DatabaseBundle.message("tab.connection.templates.conflict.dialog.title"),
          DatabaseBundle.message("tab.connection.templates.conflict.dialog.desc"),
        ) {
          val choice = Messages.showDialog(
            myOwnerUI.componentOwner,
            DatabaseBundle.message("tab.connection.templates.conflict.dialog.desc"),
            DatabaseBundle.message("tab.connection.templates.conflict.dialog.title"),
            arrayOf(
              DatabaseBundle.message("tab.connection.templates.conflict.dialog.save.as.new"),
              DatabaseBundle.message("tab.connection.templates.conflict.dialog.replace.cloud.version"),
              DatabaseBundle.message("tab.connection.templates.conflict.dialog.reload.from.cloud"),
            ),
            0,
            null,
          )
          // Stays false unless the apply sender changes it, so choices 0 and 2, or a closed
          // dialog, give false.
          val canClose = AtomicReference<Boolean?>(false)
          when (choice) {
            0 -> myOwnerUI.refill(TemplateConflictResolution.SaveAsNew)
            1 -> {
              runWithModalProgressBlocking(
                project,
                DatabaseBundle.message("tab.connection.templates.push.to.cloud.modal.text"),
                CloudCommunicatorUIBridgeApplySender(this@CloudCommunicatorUIBridge, commit, canClose)
              )
            }
            2 -> myOwnerUI.refill(TemplateConflictResolution.KeepRemoteVersion)
          }
          // Only an explicit true gives true; a null value counts as false.
          canClose.get() == true
        }
      }
      is DatabaseCloudSendResult.Error -> {
        var errorMessage = result.message
        // Raw network text is replaced by the localized network message for both the exception and
        // the dialog.
        if (isNetworkError(errorMessage)) errorMessage = DatabaseBundle.message("tab.connection.templates.error.network")
        throw DataSourceManagerDialog.DataSourceConfigurationException(
          DatabaseBundle.message("tab.connection.templates.push.error.title"), errorMessage
        ) {
          Messages.showErrorDialog(
            myOwnerUI.componentOwner, errorMessage, DatabaseBundle.message("tab.connection.templates.push.error.title")
          )
          false
        }
      }
      is DatabaseCloudSendResult.Success -> {
        // The commit is applied locally only after the server accepted it; invalidating afterwards
        // makes the next read fetch the new server state.
        commit.commit()
        myCache.invalidate()
      }
    }
  }

  /**
   * Sends once, then loops at most twice: on Rejected it refetches, and if the server templates do
   * not conflict it reloads the commit and sends again. Rejected, then no conflict, then Rejected,
   * then no conflict gives three sends, and the third result is returned as it is. Success or
   * Error stops the loop at once.
   */
  private fun pushWithRetry(commit: ApplyCommit): DatabaseCloudSendResult {
    return runWithModalProgressBlocking(project, DatabaseBundle.message("tab.connection.templates.push.to.cloud.modal.text")) {
      val numberOfRetries = 2
      var nextResult = sendToCloudImpl(commit, false)
      for (i in 1..numberOfRetries) {
        val result = nextResult
        when (result) {
          is DatabaseCloudSendResult.Success, is DatabaseCloudSendResult.Error -> {
            nextResult = result
            break
          }
          is DatabaseCloudSendResult.Rejected -> {
            myCache.invalidate()
            val newValue = myCache.get()
            // A refetch that fails leaves nextResult as Rejected, so the next pass refetches
            // again.
            if (newValue is DatabaseCloudUpdateResult.Success<*>) {
              val templates = newValue.unpackTemplates()
              if (!TemplateConflictResolution.hasConflicts(commit, templates)) {
                commit.reload(templates, newValue.serverVersion)
                nextResult = sendToCloudImpl(commit, false) // retry push
              }
              else {
                // On a conflict the commit takes the server version and Rejected is returned,
                // which makes onApply raise the conflict dialog.
                commit.version = newValue.serverVersion
                break
              }
            }
          }
        }
      }
      nextResult
    }
  }

  fun isLoggedIn(): Boolean {
    return myCommunicator.isLoggedIn
  }

  /**
   * Templates are reloaded whether or not login succeeded; only the login result is returned.
   */
  suspend fun login(): Boolean {
    val result = myCommunicator.login(myOwnerUI.componentOwner)
    reloadTemplates()

    return result
  }


}
