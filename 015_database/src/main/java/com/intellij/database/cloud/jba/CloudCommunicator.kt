/*
 * Contract for exchanging one kind of message content with a cloud service: receiving updates,
 * sending against a known version, and logging in.
 */
package com.intellij.database.cloud.jba

import com.intellij.openapi.Disposable
import javax.swing.JComponent
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly

@ApiStatus.Internal
interface CloudCommunicator : Disposable {

  val messageContent: MessageContent

  suspend fun <T> receiveUpdates(message: DatabaseCloudUpdateMessage<T>): DatabaseCloudUpdateResult

  suspend fun send(message: DatabaseCloudSendMessage, knownVersion: String?, force: Boolean = false): DatabaseCloudSendResult?

  suspend fun login(component: JComponent): Boolean

  val isLoggedIn: Boolean

  @TestOnly
  fun logout()
}
