/*
 * Edits a LocalDataSourceTemplate through a name field, a nested
 * LocalDataSourceTemplateConfigurable for the template's data source state, and a button that
 * creates a data source from the template. Edits go into a copy of the template. getTempTarget
 * refreshes that copy from the UI only when needed, and apply writes the UI into both the copy and
 * the original. The button builds a data source from the nested temp state, hands it to the
 * controller and broadcasts the source template on an application message bus topic. The
 * constructor only builds the parts; createComponent lays them out.
 */
package com.intellij.database.view.ui.cloud.jba

import com.intellij.database.DatabaseBundle
import com.intellij.database.cloud.jba.DataSourceTemplate
import com.intellij.database.cloud.jba.LocalDataSourceTemplate
import com.intellij.database.dataSource.AbstractDatabaseConfigurable
import com.intellij.database.dataSource.DatabaseNameComponent
import com.intellij.database.view.ui.DatabaseConfigEditor
import com.intellij.database.view.ui.DatabaseConfigEditorImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.scale.JBUIScale
import com.intellij.util.messages.Topic
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.util.EventListener
import javax.swing.AbstractAction
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JPanel

internal class DataSourceTemplateConfigurable(
  project: Project,
  controller: DatabaseConfigEditor,
  private val myTemplate: LocalDataSourceTemplate
) : AbstractDatabaseConfigurable<LocalDataSourceTemplate>(project, myTemplate) {
  private val myTempTemplate: LocalDataSourceTemplate
  private val myNameComponent: DatabaseNameComponent
  private val myStateConfigurable: LocalDataSourceTemplateConfigurable
  /**
   * Root layout: name field on top, state editor in the centre, create button at the bottom, with
   * a scaled vertical gap of 5 between them.
   */
  private val myRootPanel = JPanel(BorderLayout(JBUIScale.scale(0), JBUIScale.scale(5)))

  init {
    // Working copy that receives unapplied UI edits, so the original template changes only in
    // apply.
    myTempTemplate = myTemplate.copy()
    myNameComponent = DatabaseNameComponent(this, controller, false, false)
    // The nested editor gets both the original and the copy's state objects, so its own temp data
    // is the copy's state.
    myStateConfigurable = LocalDataSourceTemplateConfigurable(project, myTemplate.state, myTempTemplate.state, controller)

    setController(controller)
  }

  /**
   * Modification count seen at the last refresh of the copy; starting at 0 means no refresh
   * happens until the count moves away from 0.
   */
  private var lastSaveStamp: Long = 0
  override fun getTempTarget(): LocalDataSourceTemplate {
    // let the nested configurable sync its own temp data first
    myStateConfigurable.tempTarget
    // copy UI state into the temp template only when something changed since the last save
    val curStamp = modificationCount
    if (curStamp != lastSaveStamp) {
      lastSaveStamp = curStamp
      saveTemplate(myTempTemplate)
    }
    return myTempTemplate
  }

  fun getTempDataSource(): DataSourceTemplate<*> = myTempTemplate

  /**
   * The copy gets the edited template's id, so the result can be matched to the original whatever
   * id the copy itself holds.
   */
  fun getActualObject(): DataSourceTemplate<*> = tempTarget.copy().apply {
    id = myTemplate.id
  }

  private fun saveTemplate(template: LocalDataSourceTemplate) {
    myNameComponent.save(template)
    myStateConfigurable.saveTemplate(template.state)
  }

  override fun isTempTarget(target: Any?): Boolean {
    return target === myTempTemplate
  }

  override fun getComponent(): JComponent = myRootPanel

  override fun reset(target: LocalDataSourceTemplate) {
    myNameComponent.reset(target, null)
    myStateConfigurable.reset(target.state)
  }

  override fun getCommonBar(): JComponent? = null
  override fun getDisplayName(): String = myNameComponent.getNameValue()

  override fun createComponent(): JComponent {
    myRootPanel.add(myNameComponent.getComponent(), BorderLayout.NORTH)
    val stateConfigurable = myStateConfigurable.createComponent()
    myRootPanel.add(stateConfigurable, BorderLayout.CENTER)

    val panel = panel {
      row {
        val s = DatabaseBundle.message("cloud.tab.create.data.source")
        cell(
          JButton(object : AbstractAction(s) {
            override fun actionPerformed(e: ActionEvent) {
              // The new data source comes from the nested editor's current temp state, not from
              // the saved template, so unapplied edits are included.
              val source = myStateConfigurable.tempTarget.copy(false)
              val newDs = source
              newDs.name = myNameComponent.getNameValue()
              controller.onCreated(newDs, null)
              // The original template is broadcast, not the copy.
              notifyCreated(myTemplate)
            }
          })
        )
      }
    }
    panel.border = JBUI.Borders.empty(4, 10)
    myRootPanel.add(panel, BorderLayout.SOUTH)

    return myRootPanel
  }

  override fun isModified(): Boolean {
    // A template still listed as new in the editor settings always counts as modified. The cast
    // requires the controller to be a DatabaseConfigEditorImpl.
    if ((myController as DatabaseConfigEditorImpl).settings.newTemplates.contains(myTemplate)) {
      return true
    }
    // Reading tempTarget here also pulls pending UI changes into the copy before the names are
    // compared.
    if (tempTarget.name != myTemplate.name) {
      return true
    }
    return myNameComponent.isModified() || myStateConfigurable.isModified()
  }

  override fun apply() {
    // The copy is saved first, then the same UI values go into the original, so both hold
    // identical settings afterwards.
    saveTemplate(myTempTemplate)
    saveTemplate(myTemplate)
  }

  internal interface Listener : EventListener {
    fun dsCreatedFromTemplate(template: DataSourceTemplate<*>)
  }

  companion object {
    /**
     * With BroadcastDirection.NONE, messages reach only subscribers of the bus they are published
     * on, which here is the application bus.
     */
    private val TOPIC = Topic(Listener::class.java, Topic.BroadcastDirection.NONE)

    private fun notifyCreated(target: DataSourceTemplate<*>) {
      val publisher: Listener = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC)
      publisher.dsCreatedFromTemplate(target)
    }
  }
}
