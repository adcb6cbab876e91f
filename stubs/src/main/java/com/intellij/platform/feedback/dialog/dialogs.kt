// Stand-in for the host platform: feedback dialogs built of blocks, whose report goes to the feedback sender.
package com.intellij.platform.feedback.dialog

import com.intellij.host.HostFeedbackSender
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.feedback.dialog.uiBlocks.EmailBlock
import com.intellij.platform.feedback.dialog.uiBlocks.FeedbackBlock
import com.intellij.platform.feedback.dialog.uiBlocks.JsonDataProvider
import com.intellij.platform.feedback.impl.notification.ThanksForFeedbackNotification
import com.intellij.ui.dsl.builder.panel
import javax.swing.JComponent

/** System data sent with a report. */
interface SystemDataJsonSerializable {
  fun serializeToJson(): Map<String, Any?>
}

/** The operating system and Java runtime the report was written on. */
class CommonFeedbackSystemData(private val osName: String, private val javaVersion: String) : SystemDataJsonSerializable {
  companion object {
    fun getCurrentData(): CommonFeedbackSystemData =
      CommonFeedbackSystemData(System.getProperty("os.name") + " " + System.getProperty("os.version"), System.getProperty("java.version"))
  }

  override fun serializeToJson(): Map<String, Any?> = mapOf("os" to osName, "java_version" to javaVersion)
}

/**
 * A dialog of blocks. OK sends the report (its id, the format version, each block's data and the system data) to the
 * feedback sender, then shows the thanks notification. Subclasses call init() once their properties are set.
 */
abstract class BlockBasedFeedbackDialog<T : SystemDataJsonSerializable>(protected val myProject: Project?, protected val myForTest: Boolean) :
  DialogWrapper(myProject) {
  protected open val myFeedbackJsonVersion: Int = 1
  protected abstract val myFeedbackReportId: String
  protected abstract val myTitle: String
  protected abstract val myBlocks: List<FeedbackBlock>
  protected abstract val mySystemInfoData: T

  override fun init() {
    title = myTitle
    super.init()
  }

  override fun createCenterPanel(): JComponent = panel {
    for (block in allBlocks()) block.addToPanel(this)
  }

  protected open fun allBlocks(): List<FeedbackBlock> = myBlocks

  protected open fun collectReport(report: MutableMap<String, Any?>) {
    report["format_version"] = myFeedbackJsonVersion
    for (block in allBlocks()) (block as? JsonDataProvider)?.collectBlockDataToJson(report)
    report["system_info"] = mySystemInfoData.serializeToJson()
  }

  override fun doOKAction() {
    super.doOKAction()
    val report = LinkedHashMap<String, Any?>()
    collectReport(report)
    HostFeedbackSender.send(myFeedbackReportId, report, myForTest)
    showThanksNotification()
  }

  protected open fun showThanksNotification() {
    ThanksForFeedbackNotification("Thank you for the feedback!").notify(myProject)
  }
}

/** A feedback dialog with an email block, whose report goes in as a support ticket of a title and a type. */
abstract class CommonBlockBasedFeedbackDialogWithEmail(project: Project?, forTest: Boolean) :
  BlockBasedFeedbackDialog<CommonFeedbackSystemData>(project, forTest) {
  protected abstract val zendeskTicketTitle: String
  protected abstract val zendeskFeedbackType: String
  override val mySystemInfoData: CommonFeedbackSystemData = CommonFeedbackSystemData.getCurrentData()
  protected val emailBlockWithAgreement: EmailBlock = EmailBlock()

  protected open fun shouldAutoCloseZendeskTicket(): Boolean = false

  override fun allBlocks(): List<FeedbackBlock> = myBlocks + emailBlockWithAgreement

  override fun collectReport(report: MutableMap<String, Any?>) {
    report["ticket_title"] = zendeskTicketTitle
    report["ticket_type"] = zendeskFeedbackType
    report["auto_close"] = shouldAutoCloseZendeskTicket()
    super.collectReport(report)
  }
}
