/*
 * Builds the name-and-comment header panel of a database configuration editor, filling it from a
 * driver, cloud connection, template or data source and writing the values back. Every edit of the
 * name field asks the controller whether the name is unique and raises or clears one error
 * notification keyed by NON_UNIQUE_NAME. The comment row starts hidden behind an add-comment link
 * and appears through an observable boolean, set either by the link or by loading a non-empty
 * comment. Colour reset, apply and modification checks go to the colour extension only when one
 * exists and the configurable is a data source configurable.
 */
package com.intellij.database.dataSource

import com.intellij.database.DatabaseBundle.message
import com.intellij.database.cloud.explorer.CloudConnectionData
import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createLabelConstraints
import com.intellij.database.dataSource.url.ui.DatabaseUIUtils.createSimpleConstraints
import com.intellij.database.model.RawDataSource
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.ActionLink
import com.intellij.ui.components.fields.ExpandableTextField
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.uiDesigner.core.GridLayoutManager
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.JBUI.Borders.empty
import com.intellij.util.ui.UIUtil.PANEL_REGULAR_INSETS
import java.awt.BorderLayout
import java.awt.BorderLayout.CENTER
import java.awt.BorderLayout.EAST
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.event.DocumentEvent

/**
 * Shared key so the uniqueness check replaces or clears one notification instead of adding a new
 * one on each keystroke.
 */
private const val NON_UNIQUE_NAME = "NON_UNIQUE_NAME"

@Suppress("HardCodedStringLiteral", "HardCodedStringLiteral", "HardCodedStringLiteral")
class DatabaseNameComponent @JvmOverloads constructor(val configurable: AbstractDatabaseConfigurable<*>, private val myController: DatabaseConfigEditor, withColor: Boolean, private val myWithComment: Boolean = true) {
  private val myName = ExtendableTextField().apply { accessibleContext.accessibleName = message("DatabaseNameComponent.name.label") }
  /**
   * Null when colour is not requested, so every colour call below is skipped through the safe
   * call.
   */
  private val myColorFieldExtension = if (withColor) DatabaseColorFieldExtension(configurable.project, myName) else null
  private val myComment = ExpandableTextField().apply {
    accessibleContext.accessibleName = message("DatabaseNameComponent.comment.label")
    emptyText.text = message("DatabaseNameComponent.comment.empty.text")
    setMonospaced(false)
  }

  /**
   * Drives visibility of the comment label, field and link; the code here only ever sets it to
   * true, so a revealed comment row stays visible.
   */
  private val myCommentIsVisible = AtomicBooleanProperty(false)

  private val myNameLabel = JLabel(message("DatabaseNameComponent.name.label"))
  private val myCommentLabel = if (myWithComment) JLabel(message("DatabaseNameComponent.comment.label")).apply { isVisible = false } else null

  /**
   * Link and comment label are non-null exactly when myWithComment is true, which the !! uses in
   * rebuildLayout rely on.
   */
  private val myAddCommentLink = if (myWithComment)
    ActionLink(message("DatabaseNameComponent.add.comment.action.text")) {
      myCommentIsVisible.set(true)
    }.apply {
      isVisible = true
      border = empty(0, 16, 0, 3)
    }
  else null

  /**
   * One grid row per shown line, with six columns: the label sits in column 0 and the field spans
   * five columns from column 1.
   */
  private val myPanel = JPanel(GridLayoutManager(if (myWithComment) 2 else 1, 6, JBUI.emptyInsets(), -1, -1))

  init {
    myName.document.addDocumentListener(object : DocumentAdapter() {
      override fun textChanged(e: DocumentEvent) {
        val name = getNameValue()
        // Also fires for programmatic text changes from setNameValue and setGeneratedName, so
        // loading a duplicate name raises the notification too.
        if (!myController.isObjectNameUnique(configurable.target, name)) {
          myController.showErrorNotification(configurable, NON_UNIQUE_NAME, message("notification.title.name.not.unique"),
                                             message("notification.content.object.with.name.s.already.exists.please.choose.another.name", name))
        }
        else {
          // Same key with no content covers the unique-name case.
          myController.showErrorNotification(configurable, NON_UNIQUE_NAME, null)
        }
      }
    })

    myPanel.border = empty(PANEL_REGULAR_INSETS.top, PANEL_REGULAR_INSETS.left, 0, PANEL_REGULAR_INSETS.right)
    if (myWithComment) {
      // the comment field stays hidden until requested or filled
      myComment.isVisible = false
      // The label and field follow the value while the link shows the opposite; revalidate and
      // repaint are needed because visibility changes alter the grid layout.
      myCommentIsVisible.afterChange { visible ->
        myCommentLabel?.isVisible = visible
        myComment.isVisible = visible
        myAddCommentLink?.isVisible = !visible

        myPanel.revalidate()
        myPanel.repaint()
      }
    }
    rebuildLayout()
  }

  private fun rebuildLayout() {
    // Clearing first means a second call rebuilds the grid instead of adding duplicate children.
    myPanel.removeAll()
    // The name label's width is reused for the comment label so both rows line up.
    val labelWidth = myNameLabel.preferredSize.width.toDouble()
    myPanel.add(myNameLabel, createLabelConstraints(0, 0, labelWidth))
    if (myWithComment) {
      val nameWrapper = JPanel(BorderLayout(0, 0)).apply {
        isOpaque = false

        add(myName, CENTER)
        add(myAddCommentLink!!, EAST)
      }
      myPanel.add(nameWrapper, createSimpleConstraints(0, 1, 5))

      myPanel.add(myCommentLabel!!, createLabelConstraints(1, 0, labelWidth))
      myPanel.add(myComment, createSimpleConstraints(1, 1, 5))
    }
    else {
      myPanel.add(myName, createSimpleConstraints(0, 1, 5))
    }

    myPanel.revalidate()
    myPanel.repaint()
  }


  fun getComponent(): JComponent {
    return myPanel
  }

  fun reset(driver: DatabaseDriverImpl, nameGenerator: Computable<String>?) {
    val name = driver.name
    val comment = driver.comment ?: ""
    reset(name, comment, nameGenerator)
  }

  fun reset(data: CloudConnectionData, nameGenerator: Computable<String>?) {
    val name = data.name
    val comment = data.comment ?: ""
    reset(name, comment, nameGenerator)
  }

  fun reset(template: DataSourceTemplate<*>, nameGenerator: Computable<String>?) {
    val name = template.name
    val comment = ""
    reset(name, comment, nameGenerator)
  }

  fun reset(dataSource: AbstractDataSource, nameGenerator: Computable<String>?) {
    val name = dataSource.name
    val comment = dataSource.comment ?: ""
    reset(name, comment, nameGenerator)
    // Colour is handled only for data source configurables; the cast assumes such a data source is
    // also a RawDataSource.
    if (configurable is AbstractDataSourceConfigurable<*, *>) {
      myColorFieldExtension?.reset(dataSource as RawDataSource, configurable)
    }
  }

  private fun reset(name: String, comment: String, nameGenerator: Computable<String>?) {
    // A blank name falls back to the generator, e.g. "  " with no generator yields "".
    val adjustedName = if (name.isNotBlank()) name else nameGenerator?.compute() ?: ""
    setNameValue(adjustedName)
    setCommentValue(comment)
  }

  fun save(data: CloudConnectionData) {
    data.name = getNameValue()
    data.comment = commentValue
  }

  /**
   * Templates carry no comment, matching the empty comment used when resetting from a template.
   */
  fun save(template: DataSourceTemplate<*>) {
    template.name = getNameValue()
  }

  fun save(driver: DatabaseDriverImpl) {
    driver.name = getNameValue()
    driver.comment = commentValue
  }

  fun save(dataSource: AbstractDataSource) {
    dataSource.name = getNameValue()
    dataSource.comment = commentValue
  }

  fun getNameValue(): String {
    return myName.text
  }

  /**
   * Whitespace-only text becomes null, so clearing the field removes the stored comment.
   */
  private val commentValue: String?
    get() = StringUtil.nullize(myComment.text, true)

  fun setNameValue(name: String?) {
    myName.text = name ?: ""
  }

  private fun setCommentValue(comment: String?) {
    val myCommentText = comment ?: ""
    myComment.text = myCommentText
    // The tooltip is shortened to at most 2000 characters.
    myComment.toolTipText = StringUtil.shortenTextWithEllipsis(myCommentText, 2000, 0, true)

    // An empty comment leaves the current visibility unchanged rather than hiding the row.
    if (myCommentText.isNotEmpty()) {
      myCommentIsVisible.set(true)
    }
  }

  fun apply(dataSource: AbstractDataSource) {
    if (configurable is AbstractDataSourceConfigurable<*, *>) {
      myColorFieldExtension?.apply(dataSource as RawDataSource)
    }
  }

  fun isModified(): Boolean {
    return if (configurable is AbstractDataSourceConfigurable<*, *>) {
      val target = configurable.target
      // Only colour changes count here; name and comment edits are not compared.
      target is AbstractDataSource && myColorFieldExtension != null && myColorFieldExtension.isModified(target)
    }
    else false
  }

  fun setGeneratedName(name: String?) {
    // Skipping equal text avoids a document event and so a repeated uniqueness check.
    if (name == myName.text) return
    myName.text = name
  }

  fun getPreferredFocusedComponent(): JComponent {
    return myName
  }

  fun getNameField(): ExtendableTextField {
    return myName
  }
}
