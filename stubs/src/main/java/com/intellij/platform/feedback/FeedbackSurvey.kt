// Stand-in for the host platform: in-IDE feedback surveys.
package com.intellij.platform.feedback

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.SystemDataJsonSerializable
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.todayIn
import kotlin.time.Clock

/** A survey, registered as a feedback.inIdeFeedbackSurvey extension. */
abstract class FeedbackSurvey {
  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<FeedbackSurvey> = ExtensionPointName.create("com.intellij.feedback.inIdeFeedbackSurvey")
  }

  abstract val feedbackSurveyType: FeedbackSurveyType<*>
}

abstract class FeedbackSurveyType<T>(val config: T) {
  abstract fun isSuitableToShow(project: Project): Boolean

  abstract fun showNotification(project: Project, forTest: Boolean = false)
}

interface InIdeFeedbackSurveyConfig {
  val surveyId: String
  val lastDayOfFeedbackCollection: LocalDate
  val requireIdeEAP: Boolean

  fun checkIdeIsSuitable(): Boolean

  fun checkExtraConditionSatisfied(project: Project): Boolean

  fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification

  fun updateStateAfterNotificationShowed(project: Project)

  fun createFeedbackDialog(project: Project, forTest: Boolean): BlockBasedFeedbackDialog<out SystemDataJsonSerializable>

  fun updateStateAfterDialogClosedOk(project: Project)
}

/**
 * A survey asked in a notification whose Respond action opens the survey's dialog. It is suitable while the collection
 * lasts, on a suitable IDE (an EAP build where one is required: the system property idea.is.eap), when its extra
 * condition holds, and once a session.
 */
class InIdeFeedbackSurveyType<T : InIdeFeedbackSurveyConfig>(config: T) : FeedbackSurveyType<T>(config) {
  private companion object {
    val shownSurveys: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()
  }

  override fun isSuitableToShow(project: Project): Boolean =
    config.surveyId !in shownSurveys &&
    config.checkIdeIsSuitable() &&
    Clock.System.todayIn(TimeZone.currentSystemDefault()) <= config.lastDayOfFeedbackCollection &&
    (!config.requireIdeEAP || java.lang.Boolean.getBoolean("idea.is.eap")) &&
    config.checkExtraConditionSatisfied(project)

  override fun showNotification(project: Project, forTest: Boolean) {
    val notification = config.createNotification(project, forTest)
    notification.addAction(object : AnAction("Respond") {
      override fun actionPerformed(e: AnActionEvent) {
        if (config.createFeedbackDialog(project, forTest).showAndGet()) config.updateStateAfterDialogClosedOk(project)
      }
    })
    notification.notify(project)
    shownSurveys += config.surveyId
    config.updateStateAfterNotificationShowed(project)
  }
}
