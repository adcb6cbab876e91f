/*
 * Decides when the Classic feedback survey may be offered, and builds its notification and dialog.
 * The survey is offered only when three things hold: the classic.feedback.form registry flag is
 * on, the current engine is Classic, and RadFeedbackService has recorded a Nova launch. The IDE
 * check always passes, and no EAP build is required.
 */
package com.intellij.clion.langSwitcher.feedback

import com.intellij.clion.langSwitcher.CLionLanguagePluginKind
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.feedback.InIdeFeedbackSurveyConfig
import com.intellij.platform.feedback.dialog.BlockBasedFeedbackDialog
import com.intellij.platform.feedback.dialog.SystemDataJsonSerializable
import com.intellij.platform.feedback.impl.notification.RequestFeedbackNotification
import kotlinx.datetime.LocalDate

internal class OCInIdeFeedbackSurveyConfig : InIdeFeedbackSurveyConfig {
  override fun checkIdeIsSuitable(): Boolean {
    return true
  }

  override val surveyId: String
    get() = "in_ide_classic_survey"
  /**
   * Set far ahead, so collection never ends by date.
   */
  override val lastDayOfFeedbackCollection: LocalDate
    get() = LocalDate(2099, 1, 1)
  override val requireIdeEAP: Boolean
    get() = false

  override fun checkExtraConditionSatisfied(project: Project): Boolean {
    return Registry.`is`("classic.feedback.form") && isClassicAndNovaLaunched()
  }

  override fun updateStateAfterDialogClosedOk(project: Project) {
  }

  override fun createFeedbackDialog(project: Project, forTest: Boolean): BlockBasedFeedbackDialog<out SystemDataJsonSerializable> {
    // The forTest argument is not used here. Test mode comes from the classic.feedback.form.test
    // registry flag instead.
    return OCFeedbackDialog(project, forTest = Registry.`is`("classic.feedback.form.test"))
  }

  override fun createNotification(project: Project, forTest: Boolean): RequestFeedbackNotification {
    return RequestFeedbackNotification(
      notificationGroupId = "Feedback In IDE",
      notificationTitle = "Share feedback about CLion Nova",
      notificationContent = "Please answer a few questions. It will take about 2 minutes."
    )
  }

  override fun updateStateAfterNotificationShowed(project: Project) {
  }

  /**
   * Because a recorded Nova launch is required, users who never ran Nova are not asked.
   */
  private fun isClassicAndNovaLaunched(): Boolean {
    return CLionLanguagePluginKind.isCurrentClassic() &&
           RadFeedbackService.getInstance().wasNovaLaunched()
  }
}
