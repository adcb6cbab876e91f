/*
 * A dialog for trying out a name-based foreign-key rule, a column regex plus a replacement,
 * against a sample source column and a sample target "table.column", with a pass or fail icon at
 * each stage. The rule group and the example group bind their fields to private properties. The
 * generated-pattern field is filled only by code. Each edit calls check(), which first pushes all
 * field text into the properties through pane.apply(). It then runs the stages in order and hands
 * the outcome to setState, which marks the first failing stage and blanks the later ones.
 */
package com.intellij.database.settings

import com.intellij.database.model.NameBasedRelationProvider.FkSearchQuery
import com.intellij.database.model.NameBasedRelationProvider.NameBasedRelationSettings
import com.intellij.database.model.NameBasedRelationProvider.Rule
import com.intellij.database.util.DbImplUtil
import com.intellij.icons.AllIcons
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.sql.SqlBundle.message
import com.intellij.ui.EditorTextField
import com.intellij.ui.components.JBLabel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.util.ui.EmptyIcon
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextField
import kotlin.reflect.KMutableProperty0
import org.intellij.lang.regexp.RegExpFileType

/**
 * Edits working copies of the rule's match and replace strings, so the rule passed in is not
 * changed here. The edited values are read back through currentRule.
 */
class FkRuleCheckerDialog(val rule: Rule) : DialogWrapper(null) {
  private var match: String = rule.match
  private var replace: String = rule.replace

  /**
   * Sample names the rule is tested against. The target sample is split on its last dot in
   * check().
   */
  private var fromExample: String = "table_column"
  private var toExample: String = "table.column"

  private lateinit var matchFld: EditorTextField
  private lateinit var matchLbl: JLabel
  private lateinit var replaceFld: JTextField
  private lateinit var replaceLbl: JLabel

  private lateinit var fromFld: JTextField
  private lateinit var fromLbl: JLabel
  private lateinit var genFld: EditorTextField
  private lateinit var genLbl: JLabel
  private lateinit var targetFld: JTextField
  private lateinit var targetLbl: JLabel

  private lateinit var pane: DialogPanel

  init {
    title = message("FkRuleCheckerDialog.rule.debugger")
    init()
  }

  /**
   * Built from the last values pane.apply() copied out of the fields, which is the text as of the
   * most recent check().
   */
  val currentRule get() = Rule(match, replace)

  override fun createCenterPanel(): JComponent {
    pane = panel {
      group(message("FkRuleCheckerDialog.border.title.rule")) {
        row(JBLabel(message("FkRuleCheckerDialog.label.column.pattern")).also { matchLbl = it }) {
          // The match field uses the regular-expression file type, so it is an editor field rather
          // than a plain text field. It gets a document listener instead of onChanged.
          editorTextField(::match, DbImplUtil.getAnyProject(), RegExpFileType.INSTANCE).apply {
            matchFld = component
            component.addDocumentListener(object : DocumentListener {
              override fun documentChanged(event: DocumentEvent) {
                check()
              }
            })
          }
        }
        row(JBLabel(message("FkRuleCheckerDialog.label.target.column.pattern")).also { replaceLbl = it }) {
          replaceFld = textField().bindText(::replace).onChanged { check() }.align(AlignX.FILL).component
        }
      }

      group(message("FkRuleCheckerDialog.border.title.example")) {
        row(JBLabel(message("FkRuleCheckerDialog.label.source.column")).also { fromLbl = it }) {
          fromFld = textField().bindText(::fromExample).onChanged { check() }.align(AlignX.FILL).component
        }
        row(JBLabel(message("FkRuleCheckerDialog.label.generated.pattern")).also { genLbl = it }) {
          // Not bound to any property. Its text is set only by setState from the generated lookup.
          genFld = cell(EditorTextField(EditorFactory.getInstance().createDocument(""),
                                        DbImplUtil.getAnyProject(), RegExpFileType.INSTANCE, true)).align(AlignX.FILL).component
        }
        row(JBLabel(message("FkRuleCheckerDialog.label.target.table.column")).also { targetLbl = it }) {
          targetFld = textField().bindText(::toExample).onChanged { check() }.align(AlignX.FILL).component
        }
      }
    }

    // Runs after pane is assigned, because check() starts with pane.apply().
    check()
    return pane
  }

  private fun setState(matchError: String?,
                       colMatches: Boolean? = null,
                       replaceError: String? = null,
                       lookup: String? = null,
                       lookupError: String? = null,
                       refMatches: Boolean? = null) {
    // Each stage shows an icon only while the match is non-empty and every earlier stage passed.
    // For example, a regex syntax error marks the match label as failed and leaves every later
    // label with an empty icon.
    var visible = match.isNotEmpty()

    setError(matchLbl, matchFld, matchError, visible)
    visible = visible && matchError == null

    // The tooltip text exists only when colMatches is false. A null or true value gives no error.
    val fromError = message("FkRuleCheckerDialog.tooltip.should.match.column.pattern", match).takeIf { colMatches == false }
    setError(fromLbl, fromFld, fromError, visible)
    visible = visible && colMatches == true

    setError(replaceLbl, replaceFld, replaceError, visible)
    visible = visible && replaceError == null

    // The generated pattern is shown before its error is set, so a pattern that fails to compile
    // stays visible beside its error tooltip.
    genFld.text = lookup ?: ""
    setError(genLbl, genFld, lookupError, visible)
    visible = visible && lookupError == null

    val toError = message("FkRuleCheckerDialog.tooltip.should.match.generated.pattern", lookup).takeIf { refMatches == false }
    setError(targetLbl, targetFld, toError, visible)
  }

  private fun setError(lbl: JLabel, comp: JComponent?, msg: String?, visible: Boolean) {
    // The empty icon keeps label alignment for hidden stages. Otherwise, a null message means the
    // stage passed.
    lbl.icon = when {
      !visible -> EmptyIcon.ICON_16
      msg == null -> AllIcons.RunConfigurations.TestPassed
      else -> AllIcons.RunConfigurations.TestError
    }
    lbl.toolTipText = msg
    comp?.toolTipText = msg
  }

  // Applies the rule to the examples step by step and marks the first failing stage.
  private fun check() {
    // Copies the current text of every bound field into the properties, so the stages below see
    // what the user typed.
    pane.apply()

    val regex = try {
      NameBasedRelationSettings.compile(Rule(match, replace))
    } catch (e: PatternSyntaxException) {
      setState(e.message)
      return
    }
    // A null result gives no error at all, so at most the match stage can show a pass mark.
    if (regex == null) {
      setState(null)
      return
    }
    if (!regex.first.matcher(fromExample).matches()) {
      setState(null, colMatches = false)
      return
    }
    val lookup = try {
      FkSearchQuery.buildLookup(regex.first, regex.second, fromExample)
    } catch (e: IllegalArgumentException) {
      setState(null, colMatches = true, replaceError = e.message)
      return
    }
    // Joins the two lookup patterns with an escaped dot, for display only. For example, "t" and
    // "c" become t\.c.
    val name = "${lookup.first}\\.${lookup.second}"
    val tbMatcher: Pattern
    val colMatcher: Pattern
    try {
      tbMatcher = Pattern.compile(lookup.first)
      colMatcher = Pattern.compile(lookup.second)
    } catch (e: PatternSyntaxException) {
      setState(null, colMatches = true, lookup = name, lookupError = e.message)
      return
    }
    // Splits on the last dot. "table.column" gives "table" and "column", "a.b.c" gives "a.b" and
    // "c", and a name without a dot gives an empty table.
    val i = toExample.lastIndexOf('.')
    val table: String
    val column: String
    if (i == -1) {
      table = ""
      column = toExample
    } else {
      table = toExample.substring(0, i)
      column = toExample.substring(i + 1)
    }
    setState(
      null,
      colMatches = true,
      lookup = name,
      refMatches = FkSearchQuery.matchesTable(tbMatcher, table) && FkSearchQuery.matchesColumn(colMatcher, column)
    )
  }

  /**
   * Binds the editor's text to the property through getText and setText, so pane.apply() writes
   * the editor text back like the plain text fields do.
   */
  private fun Row.editorTextField(prop: KMutableProperty0<String>, p: Project?, ft: FileType?): Cell<EditorTextField> {
    return cell(EditorTextField(prop.get(), p, ft))
      .bind(EditorTextField::getText, EditorTextField::setText, prop.toMutableProperty())
      .align(AlignX.FILL)
  }
}
