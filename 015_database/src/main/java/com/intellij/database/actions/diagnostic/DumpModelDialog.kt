/*
 * Shows a non-modal dialog whose read-only editor viewer holds a dump of the given model nodes,
 * either as annotated text or as serialized XML. doIt builds toolbar actions bound to this
 * instance, shows the dialog, and then fills the document. populateDocument picks the text or XML
 * path from the useXml flag, stores the result in text for clipboard copying, and replaces the
 * document content in a write action. In text mode it then adds range highlighters from the
 * description markers, with colors from either the global editor scheme or fixed defaults,
 * depending on a registry key. The dialog owns this instance as a disposable, so closing it
 * releases the viewer.
 */
package com.intellij.database.actions.diagnostic

import com.intellij.database.DatabaseBundle
import com.intellij.database.model.DescriptionOptions
import com.intellij.database.model.describeForest
import com.intellij.database.model.ModelDescriptionAnnotation
import com.intellij.database.model.ModelDescriptionAnnotation.*
import com.intellij.database.model.basic.BasicElement
import com.intellij.database.model.basic.BasicModModel
import com.intellij.database.model.basic.BasicNode
import com.intellij.database.model.families.Family
import com.intellij.database.model.serialization.serialize
import com.intellij.database.util.CodeWithMarkers
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.RightAlignedToolbarAction
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.TextAttributesScheme
import com.intellij.openapi.editor.markup.HighlighterTargetArea
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.ui.DialogBuilder
import com.intellij.openapi.util.registry.Registry
import com.intellij.sql.editor.SqlColors
import com.intellij.ui.JBColor
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter
import org.jetbrains.annotations.Nls

import java.awt.Dimension
import java.awt.Font
import java.awt.datatransfer.StringSelection
import java.io.PrintWriter
import java.io.StringWriter
import java.util.HashSet
import java.util.function.Supplier

import javax.swing.Icon
import javax.swing.JComponent

/**
 * Dialog to visually present model entity similar to partial DM serialization.
 */
class DumpModelDialog internal constructor(nodes: Collection<BasicNode>) : Disposable {
  /**
   * Kept so that every rebuild describes the same nodes again after a toolbar toggle changes the
   * flags.
   */
  private val nodes = nodes
  private val editorFactory = EditorFactory.getInstance()
  /**
   * The viewer shows this document, so all content changes go through the document; dispose
   * releases the viewer.
   */
  private val document = editorFactory.createDocument("")
  private val viewer = editorFactory.createViewer(document)

  /**
   * Last dump produced; it stays null until the first populate, and copyTextToClipboard does
   * nothing while it is null.
   */
  internal var text: String? = null

  /**
   * Read only on the text path, where it fills both of the first two DescriptionOptions arguments;
   * the XML path ignores it.
   */
  internal var useSurrogates = false
  internal var useXml = false

  /**
   * Cleared at the start of populateDocument and set again in its finally block, so it becomes
   * true even when describing throws.
   */
  internal var ready = false

  init {
    // With soft wraps off, each long dump line stays on one visual line.
    viewer.settings.isUseSoftWraps = false
  }

  fun doIt() {
    val viewerComponent = viewer.component
    viewerComponent.minimumSize = Dimension(200, 200)
    viewerComponent.preferredSize = Dimension(500, 500)

    val actions = arrayOf(
      DumpModelWithSurrogatesAction(
        this,
        DatabaseBundle.messagePointer("action.with.synthetic.stuff.text"),
        DatabaseBundle.messagePointer("action.include.auto.generated.objects.names.description"),
        AllIcons.FileTypes.BinaryData,
      ),
      DumpModelUseXmlAction(this, DatabaseBundle.messagePointer("action.show.xml.text"), { null }, AllIcons.FileTypes.Xml),
      DumpModelRefreshAction(
        this,
        DatabaseBundle.messagePointer("action.DumpModelEntityDebugAction.text"),
        Presentation.NULL_STRING,
        AllIcons.Actions.Refresh
      ).also {
        // Registering the shortcut on the viewer component makes refresh reachable by keyboard
        // while the viewer has focus.
        it.registerShortcutOn(viewerComponent)
      },
      DumpModelCopyTextAction(this, DatabaseBundle.messagePointer("action.DumpModelEntityDebugAction.copyText.text"), AllIcons.Actions.Copy),
    )
    val buttonsGroup = DefaultActionGroup(*actions)
    val toolbar = ActionManager.getInstance().createActionToolbar("DbDump", buttonsGroup, true)
    // The toolbar takes its action data context from the viewer rather than from whatever
    // component has focus.
    toolbar.targetComponent = viewerComponent

    val builder = DialogBuilder()

    builder.setTitle(DatabaseBundle.message("dialog.title.database.model.dump"))
    builder.setNorthPanel(toolbar.component)
    builder.setCenterPanel(viewerComponent)
    builder.setPreferredFocusComponent(viewer.contentComponent)
    // When the dialog is disposed, dispose runs and releases the viewer editor.
    builder.addDisposable(this)
    builder.setDimensionServiceKey(DumpModelAction::class.java.simpleName)
    // Removes the default dialog buttons, so the toolbar is the only set of controls.
    builder.removeAllActions()
    // showNotModal returns at once, so the document is filled only after the dialog is already
    // visible.
    builder.showNotModal()

    populateDocument()
  }

  /**
   * Locks on the dialog instance, so two rebuilds cannot interleave their flag reads and document
   * writes.
   */
  @Synchronized
  internal fun populateDocument() {
    ready = false
    try {
      if (useXml) populateDocumentWithXml() else populateDocumentWithText()
    }
    finally {
      ready = true
    }
  }

  private fun populateDocumentWithText() {
    // The last two options are fixed at false and true, and only the first two follow the
    // surrogate toggle.
    val cwm = nodes.describeForest(DescriptionOptions(useSurrogates, useSurrogates, false, true))
    val text = cwm.text

    this.text = text

    // Document edits need a write action, and highlighting runs in the same action right after
    // setText so the marker offsets match the new text.
    ApplicationManager.getApplication().runWriteAction(Runnable {
      document.setText(text)
      highlightText(cwm)
    })
  }

  private fun populateDocumentWithXml() {
    val text = describeXml(nodes)

    this.text = text

    ApplicationManager.getApplication().runWriteAction(Runnable {
      // The XML view gets no highlighting.
      document.setText(text)
    })
  }

  private fun highlightText(cwm: CodeWithMarkers<ModelDescriptionAnnotation>) {
    // If the registry flag is on, colors come from the global editor scheme, falling back per
    // entry to the defaults.
    val highlighting = if (Registry.`is`("database.dump.model.useEditorColors")) {
      SchemaDumpHighlighting(EditorColorsManager.getInstance().getGlobalScheme())
    }
    else {
      DefaultDumpHighlighting
    }

    val markupModel = viewer.markupModel
    for (marker in cwm.markers) {
      val annotation = marker.annotation
      val attributes = when (annotation) {
        // The character charAt returns for offset 1 of the marker selects the level: for example,
        // '2' gives hgIntroLevel2, while anything outside '0'–'3' gives null.
        MdaIntrospectionLevel -> highlighting.hgIntroLevel(cwm.charAt(marker, 1))
        MdaDetailsLevel -> highlighting.hgDetailsLevel(cwm.charAt(marker, 1))
        MdaName -> highlighting.hgName
        MdaObjectId -> highlighting.hgObjectId
        MdaPosition -> highlighting.hgNaturalPosition
        MdaAdditionalOptions -> highlighting.hgAdditionalOptions
        MdaComment -> highlighting.hgComment
        else -> null
      }
      // Unknown annotations and out-of-range levels produce null and leave their range
      // unhighlighted.
      if (attributes != null) {
        // Each highlighter covers exactly the marker's begin–end range on the fixed layer from the
        // companion object.
        markupModel.addRangeHighlighter(
          marker.begin, marker.end, highlightingLayer, attributes, HighlighterTargetArea.EXACT_RANGE)
      }
    }
  }

  private fun describeXml(nodes: Collection<BasicNode>): String {
    // Returning early on an empty collection keeps nodes.first() below from throwing
    // NoSuchElementException.
    if (nodes.isEmpty()) return ""

    // A set, so an element reached both directly and through a family is counted once.
    val elements = HashSet<BasicElement>()
    nodes.forEach {
      // An element contributes itself, a family contributes the elements it iterates, and any
      // other node contributes nothing.
      elements.addAll(when (it) {
        is BasicElement -> listOf(it)
        is Family<*> -> it
        else -> emptyList()
      })
    }
    // The model of the first node is cast to BasicModModel, and the cast throws if it is another
    // model type; retainedModel is given the collected elements.
    val model = PrepareIntrospectionDiagnostic.retainedModel(nodes.first().model as BasicModModel, elements)
    val res = StringWriter()
    // The string is taken inside use, before the StringWriter is closed.
    val writer = res.use {
      val printWriter = PrintWriter(it)
      // The XML declaration is written by hand ahead of the serializer output.
      printWriter.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
      val w = PrettyPrintWriter(printWriter)
      model.serialize(w, null)
      return@use res.toString()
    }

    return writer
  }

  internal fun copyTextToClipboard() {
    // A null text returns from the function before the clipboard is touched.
    CopyPasteManager.getInstance().setContents(StringSelection(text ?: return))
  }

  override fun dispose() {
    editorFactory.releaseEditor(viewer)
  }

  /**
   * Holds one attribute set per annotation kind, plus four background styles each for the
   * introspection and details levels.
   */
  private sealed class DumpHighlighting(
    val hgName: TextAttributes,
    val hgObjectId: TextAttributes,
    val hgNaturalPosition: TextAttributes,
    val hgAdditionalOptions: TextAttributes,
    val hgComment: TextAttributes,
    val hgIntroLevel0: TextAttributes,
    val hgIntroLevel1: TextAttributes,
    val hgIntroLevel2: TextAttributes,
    val hgIntroLevel3: TextAttributes,
    val hgDetailsLevel0: TextAttributes,
    val hgDetailsLevel1: TextAttributes,
    val hgDetailsLevel2: TextAttributes,
    val hgDetailsLevel3: TextAttributes
  ) {
    /**
     * Maps a level digit character to its attributes and returns null for any other character.
     */
    fun hgIntroLevel(level: Char): TextAttributes? {
      return when (level) {
        '0' -> hgIntroLevel0
        '1' -> hgIntroLevel1
        '2' -> hgIntroLevel2
        '3' -> hgIntroLevel3
        else -> null
      }
    }

    fun hgDetailsLevel(level: Char): TextAttributes? {
      return when (level) {
        '0' -> hgDetailsLevel0
        '1' -> hgDetailsLevel1
        '2' -> hgDetailsLevel2
        '3' -> hgDetailsLevel3
        else -> null
      }
    }
  }

  /**
   * The five annotation styles come from SQL color keys of the scheme, each falling back to the
   * default when the scheme has none; the level styles are always the defaults.
   */
  private class SchemaDumpHighlighting(scheme: TextAttributesScheme) : DumpHighlighting(
    scheme.getAttributes(SqlColors.SQL_IDENT) ?: DefaultDumpHighlighting.hgName,
    scheme.getAttributes(SqlColors.SQL_LABEL) ?: DefaultDumpHighlighting.hgObjectId,
    scheme.getAttributes(SqlColors.SQL_LOCAL_ALIAS) ?: DefaultDumpHighlighting.hgNaturalPosition,
    scheme.getAttributes(SqlColors.SQL_TYPE) ?: DefaultDumpHighlighting.hgAdditionalOptions,
    scheme.getAttributes(SqlColors.SQL_COMMENT) ?: DefaultDumpHighlighting.hgComment,
    DefaultDumpHighlighting.hgIntroLevel0,
    DefaultDumpHighlighting.hgIntroLevel1,
    DefaultDumpHighlighting.hgIntroLevel2,
    DefaultDumpHighlighting.hgIntroLevel3,
    DefaultDumpHighlighting.hgDetailsLevel0,
    DefaultDumpHighlighting.hgDetailsLevel1,
    DefaultDumpHighlighting.hgDetailsLevel2,
    DefaultDumpHighlighting.hgDetailsLevel3
  )

  /**
   * Each JBColor pairs a light-theme color with a dark-theme one. The level entries set only a
   * background, bold for introspection levels and plain for details levels.
   */
  private object DefaultDumpHighlighting : DumpHighlighting(
    TextAttributes(JBColor(0x008B8B, 0xF0F0), null, null, null, 0),
    TextAttributes(JBColor(0x556B2F, 0x709047), null, null, null, 0),
    TextAttributes(JBColor(0xE9967A, 0xFF7F50), null, null, null, 0),
    TextAttributes(JBColor.PINK, null, null, null, 0),
    TextAttributes(JBColor.GRAY, null, null, null, Font.ITALIC),

    TextAttributes(null, JBColor(0xF5F5F5, 0x808080), null, null, Font.BOLD),
    TextAttributes(null, JBColor(0xFFFACD, 0x8B4513), null, null, Font.BOLD),
    TextAttributes(null, JBColor(0x90EE90, 0x2E8B57), null, null, Font.BOLD),
    TextAttributes(null, JBColor(0x18FFFF, 0x008BAB), null, null, Font.BOLD),

    TextAttributes(null, JBColor(0xF5F5F5, 0x808080), null, null, Font.PLAIN),
    TextAttributes(null, JBColor(0xFFFACD, 0x8B4513), null, null, Font.PLAIN),
    TextAttributes(null, JBColor(0x90EE90, 0x2E8B57), null, null, Font.PLAIN),
    TextAttributes(null, JBColor(0x18FFFF, 0x008BAB), null, null, Font.PLAIN)
  )

  /**
   * Base class for right-aligned toolbar actions that are always visible and take their enabled
   * state from the subclass on every update.
   */
  abstract class RightDumbAwareAction(text: Supplier<@Nls String>, icon: Icon) : DumbAwareAction(text, icon), RightAlignedToolbarAction {
    override fun update(e: AnActionEvent) {
      e.presentation.isVisible = true
      e.presentation.isEnabled = enabled()
    }

    abstract fun enabled(): Boolean
  }

  private companion object {
    /**
     * The single markup layer that every dump range highlighter is added on.
     */
    @Deprecated("")
    const val highlightingLayer = 2002
  }
}
