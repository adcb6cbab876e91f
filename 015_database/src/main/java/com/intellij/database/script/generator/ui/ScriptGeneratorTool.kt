/*
 * Opens the SQL generator tool window for a project and starts script generation there for a model
 * and its nodes. Each project's window is registered on first use and cached. It holds one default
 * content that carries its ScriptGeneratorUI under contextKey. show finds that UI through the
 * selected content, makes its panel visible and starts generation. A cache entry stays until
 * forgetProjectToolWindow removes it.
 */
package com.intellij.database.script.generator.ui

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.basic.BasicModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import icons.DatabaseIcons
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object ScriptGeneratorTool {
  private const val toolWindowId = "SQL Generator"

  fun show(project: Project, model: BasicModel, nodes: Iterable<BasicNode>) {
    val ui = obtainDefaultContext(project, true)
    ui.mainPanel.isVisible = true
    ui.startGeneration(model, nodes)
  }


  private val toolWindows: ConcurrentMap<Project, ToolWindow> = ConcurrentHashMap<Project, ToolWindow>()

  private fun obtainDefaultContext(project: Project, activate: Boolean): ScriptGeneratorUI {
    val tw = obtainToolWindow(project)
    if (activate) tw.activate({ })
    // This depends on the default content being the selected one. With no selected content, or
    // content without the context key, error throws IllegalStateException.
    val content = tw.contentManager.selectedContent ?: error("Database Scripting UI: no default content")
    val ui = content.getUserData (ScriptGeneratorUI.contextKey) ?: error("Database Scripting UI: the default content is not assigned with a context")
    return ui
  }

  private fun obtainToolWindow(project: Project): ToolWindow {
    val titleA = DatabaseBundle.message("scriptGen.ui.toolWindowTitle")
    // ConcurrentHashMap.computeIfAbsent runs this setup at most once per project, even when calls
    // overlap.
    return toolWindows.computeIfAbsent(project) {
      val tw = ToolWindowManager.getInstance(project).registerToolWindow(toolWindowId, false, ToolWindowAnchor.BOTTOM, project.messageBus)
      tw.setTitle(titleA)
      tw.setStripeTitle(titleA)
      tw.setIcon(DatabaseIcons.ToolWindowSQLGenerator)
      val defaultContext = ScriptGeneratorUI(project)
      val cm = tw.contentManager
      val defaultContent = cm.getFactory().createContent(defaultContext.mainPanel, "", false)
      defaultContent.setPreferredFocusableComponent(defaultContext.viewer)
      // Attaching the UI to the content is how obtainDefaultContext finds it again later.
      defaultContent.putUserData(ScriptGeneratorUI.contextKey, defaultContext)
      cm.addContent(defaultContent)
      defaultContext.content = defaultContent
      // The UI is disposed when the project's message bus is disposed.
      Disposer.register(project.messageBus, defaultContext)
      return@computeIfAbsent tw
    }
  }

  internal fun forgetProjectToolWindow(project: Project) {
    toolWindows.remove(project)
  }
}
