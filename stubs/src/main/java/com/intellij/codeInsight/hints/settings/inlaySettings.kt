// Stand-in for the host platform: the inlay hints settings pages.
@file:JvmName("InlaySettingsKt")
package com.intellij.codeInsight.hints.settings

import com.intellij.lang.Language
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.GraphicsEnvironment
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JFrame
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.JScrollPane

/** One settings page of inlay hints of a language. */
abstract class InlayProviderSettingsModel(var isEnabled: Boolean, val id: String, val language: Language) {
  abstract val name: String
  abstract val description: String?
  abstract val component: JComponent
  abstract val previewText: String?

  abstract fun apply()

  abstract fun isModified(): Boolean

  abstract fun reset()

  override fun toString(): String = name
}

/** Gives the settings pages of the languages it supports (registered as codeInsight.inlaySettingsProvider). */
interface InlaySettingsProvider {
  fun createModels(project: Project, language: Language): List<InlayProviderSettingsModel>

  fun getSupportedLanguages(project: Project): Collection<Language>

  companion object {
    val EP: ExtensionPointName<InlaySettingsProvider> = ExtensionPointName.create("com.intellij.codeInsight.inlaySettingsProvider")
  }
}

/** The pages of the language, from every provider that supports it. */
fun inlaySettingsModels(project: Project, language: Language): List<InlayProviderSettingsModel> =
  InlaySettingsProvider.EP.extensionList.filter { language in it.getSupportedLanguages(project) }.flatMap { it.createModels(project, language) }

/**
 * Shows the inlay settings of the language in a window, the first page the selector accepts (or the first page) open;
 * returns the pages. Without a display, no window is made.
 */
fun showInlaySettings(project: Project, language: Language, selector: ((InlayProviderSettingsModel) -> Boolean)?): List<InlayProviderSettingsModel> {
  val models = inlaySettingsModels(project, language)
  if (models.isEmpty() || GraphicsEnvironment.isHeadless()) return models
  ApplicationManager.getApplication().invokeLater {
    val list = JList(models.toTypedArray())
    val page = JPanel(BorderLayout())
    fun open(model: InlayProviderSettingsModel) {
      page.removeAll()
      val enabled = JCheckBox(model.name, model.isEnabled).apply { addActionListener { model.isEnabled = isSelected } }
      page.add(enabled, BorderLayout.NORTH)
      page.add(model.component, BorderLayout.CENTER)
      page.revalidate()
      page.repaint()
    }
    list.addListSelectionListener { list.selectedValue?.let { open(it) } }
    list.selectedIndex = models.indexOfFirst { selector?.invoke(it) ?: true }.coerceAtLeast(0)
    JFrame("Inlay Hints - ${language.displayName}").apply {
      contentPane = JPanel(BorderLayout()).apply {
        add(JScrollPane(list), BorderLayout.WEST)
        add(page, BorderLayout.CENTER)
      }
      setSize(800, 400)
      isVisible = true
    }
  }
  return models
}

/**
 * The typed command "inlay-settings LANGUAGE [PAGE_ID]": lists the language's pages (id, name, on or off, preview
 * text) and shows them, PAGE_ID open.
 */
fun inlaySettingsCommand(project: com.intellij.host.HostProject, argument: String, out: java.io.PrintStream) {
  val languageId = argument.substringBefore(' ')
  val pageId = argument.substringAfter(' ', "").ifEmpty { null }
  val language = InlaySettingsProvider.EP.extensionList.flatMap { it.getSupportedLanguages(project) }.firstOrNull { it.getID() == languageId }
  if (language == null) {
    out.println("no inlay settings for $languageId")
    return
  }
  val models = showInlaySettings(project, language, pageId?.let { id -> { model: InlayProviderSettingsModel -> model.id == id } })
  for (model in models) out.println("${model.id}: ${model.name} (${if (model.isEnabled) "on" else "off"})\n${model.previewText}")
}
