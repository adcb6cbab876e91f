/*
 * Builds the feedback form for users on the Classic engine. It has a title, a description, and one
 * text area whose answer is stored under why_switched_back, plus the email block from the base
 * class. Every text comes from RadFeedbackBundle, including the thanks notification.
 */
package com.intellij.clion.langSwitcher.feedback

import com.intellij.openapi.project.Project
import com.intellij.platform.feedback.dialog.CommonBlockBasedFeedbackDialogWithEmail
import com.intellij.platform.feedback.dialog.uiBlocks.DescriptionBlock
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TextAreaBlock
import com.intellij.platform.feedback.dialog.uiBlocks.TopLabelBlock
import com.intellij.platform.feedback.impl.notification.ThanksForFeedbackNotification
import javax.swing.Action

class OCFeedbackDialog(project: Project?, forTest: Boolean) : CommonBlockBasedFeedbackDialogWithEmail(
  project = project,
  forTest = forTest
) {
  /**
   * Set one above the base class's version, so reports from this form carry their own version.
   */
  override val myFeedbackJsonVersion: Int = super.myFeedbackJsonVersion + 1

  override val zendeskTicketTitle: String
    get() = "CLion Classic in-IDE Feedback"
  override val zendeskFeedbackType: String
    get() = "CLion Classic in-IDE Feedback"

  override val myFeedbackReportId: String
    get() = "clion_classic_feedback"
  override val myTitle: String = RadFeedbackBundle.message("dialog.top.title")

  override val myBlocks: List<FeedbackBlock> = listOf(
    TopLabelBlock(RadFeedbackBundle.message("dialog.title")),
    DescriptionBlock(RadFeedbackBundle.message("dialog.description")),
    TextAreaBlock(RadFeedbackBundle.message("switched.back.to.classic.label"), "why_switched_back"),
  )

  init {
    // The dialog setup has to run here, after the properties above are initialized, because
    // property initializers and init blocks run in declaration order.
    init()
  }

  /**
   * The ticket is closed automatically only when the email field is empty or blank.
   */
  override fun shouldAutoCloseZendeskTicket(): Boolean {
    return emailBlockWithAgreement.getEmailAddressIfSpecified().isBlank()
  }

  override fun showThanksNotification() {
    ThanksForFeedbackNotification(titleText = RadFeedbackBundle.message("notification.thanks.feedback.content")).notify(myProject)
  }

  /**
   * Keeps the base cancel action and only renames its button.
   */
  override fun getCancelAction(): Action = super.getCancelAction().apply {
    putValue(Action.NAME, RadFeedbackBundle.message("dialog.cancel.label"))
  }
}
