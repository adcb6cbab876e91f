/*
 * Registers the Classic in-IDE survey, whose conditions, notification and dialog all come from
 * OCInIdeFeedbackSurveyConfig.
 */
package com.intellij.clion.langSwitcher.feedback

import com.intellij.platform.feedback.FeedbackSurvey
import com.intellij.platform.feedback.FeedbackSurveyType
import com.intellij.platform.feedback.InIdeFeedbackSurveyType

class OCInIdeFeedbackSurvey : FeedbackSurvey() {
  override val feedbackSurveyType: FeedbackSurveyType<*> = InIdeFeedbackSurveyType(OCInIdeFeedbackSurveyConfig())
}
