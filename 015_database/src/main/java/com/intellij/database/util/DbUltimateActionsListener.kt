/*
 * Declares an application-level message bus topic that reports when a locked-feature promo tooltip
 * is shown or its subscription button is clicked. getActiveListener returns a publisher that
 * forwards each call to the topic's subscribers.
 */
package com.intellij.database.util

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.messages.Topic

interface DbUltimateActionsListener {
  companion object {
    @Topic.AppLevel
    val TOPIC: Topic<DbUltimateActionsListener> = Topic(DbUltimateActionsListener::class.java, Topic.BroadcastDirection.NONE)
    fun getActiveListener(): DbUltimateActionsListener {
      return ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
    }
  }

  fun onTooltipShown(dataContext: DataContext)

  fun onSubscriptionButtonClicked(dataContext: DataContext)
}
