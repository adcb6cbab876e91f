// Stand-in for the host platform: offers the suitable feedback surveys when a project opens.
package com.intellij.platform.feedback.impl

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.platform.feedback.FeedbackSurvey

class FeedbackSurveyActivity : ProjectActivity {
  override suspend fun execute(project: Project) {
    for (survey in FeedbackSurvey.EP_NAME.extensionList) {
      val type = survey.feedbackSurveyType
      if (type.isSuitableToShow(project)) type.showNotification(project)
    }
  }
}
