/*
 * Builds the connection section of a generic debug target's settings form, binding the remote
 * connection arguments and the connection script fields to the shared
 * GenericDebugTargetParameters. A pair of radio buttons picks between an automatic script and a
 * custom one. The selection drives which text area is visible and which field the validators treat
 * as required. The persistent-session checkbox from the base panel feeds both the hint under the
 * arguments field and the read-only preview of the generated script. Changes to the radio choice
 * also call the diagnostics callback.
 */
package com.intellij.clion.embedded.execution.debugtargets.generic

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetGdbPanel
import com.intellij.execution.ExecutionBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.macro.MacrosDialog
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.ui.DocumentAdapter
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextArea
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.actionListener
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.rows
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.layout.ComponentPredicate
import com.intellij.ui.layout.not
import com.jetbrains.cidr.cpp.CLionExecutionBundle
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DEBUG_TARGET_MACRO_FILTER
import org.jetbrains.annotations.Nls
import java.awt.Dimension
import java.awt.FlowLayout
import javax.swing.event.DocumentEvent

internal class GenericDebugTargetGdbPanel(project: Project,
                                          debugTargetParameters: GenericDebugTargetParameters,
                                          diagnosticsCallBack: () -> Any) : DebugTargetGdbPanel<GenericDebugTargetParameters>(
  project, debugTargetParameters, diagnosticsCallBack) {
  /**
   * The hint text depends only on whether the session is persistent, so it is rebuilt from that
   * flag each time.
   */
  private fun getArgumentsComment(persistent: Boolean): @Nls String {
    return EmbeddedBundle.message("connection.arguments.hint", getPersistentSessionHintText(persistent))
  }

  /**
   * The first hint comes from the stored gdbConnectionExtendedMode value, and later hints follow
   * the checkbox state. The comment!! dereference relies on comment(...) having created the label
   * just before.
   */
  private fun Cell<ExtendableTextField>.addRemoteArgsComment(persistentCheckbox: Cell<JBCheckBox>): Cell<ExtendableTextField> = apply {
    comment(getArgumentsComment(debugTargetParameters.gdbConnectionExtendedMode))
    persistentCheckbox.onChanged { checkBox ->
      comment!!.text = getArgumentsComment(checkBox.isSelected)
    }
  }

  /**
   * PARENT_GRID lines both column panels up with the enclosing grid, and top alignment stops the
   * shorter column from being centred next to the taller one.
   */
  private fun Panel.myTwoColumnsRow(column1: Panel.() -> Unit, column2: Panel.() -> Unit) = row {
    panel { column1() }.align(AlignY.TOP)
    panel { column2() }.align(AlignY.TOP)
  }.layout(RowLayout.PARENT_GRID)

  /**
   * A right-aligned FlowLayout with zero gaps places the macro button at the top-right corner
   * inside the text area.
   */
  private fun Cell<JBTextArea>.addMacroSupport() = applyToComponent {
    layout = FlowLayout(FlowLayout.RIGHT, 0, 0)
    val icon = AllIcons.General.InlineAdd
    // Opens the macros dialog and inserts the chosen macro into this text area
    val insertMacroAction = object : DumbAwareAction(icon) {
      override fun actionPerformed(e: AnActionEvent) {
        MacrosDialog.show(this@applyToComponent, DEBUG_TARGET_MACRO_FILTER)
      }
    }
    val dimension = Dimension(-1, -1)
    // Cloning the template presentation gives this button its own presentation, so it does not
    // change the action's shared template.
    val insertMacroButton = object : ActionButton(insertMacroAction, insertMacroAction.templatePresentation.clone(),
                                                  ActionPlaces.UNKNOWN, dimension) {}
    insertMacroButton.toolTipText = ExecutionBundle.message("insert.macros")
    add(insertMacroButton)
  }

  override fun connectionSettings(panel: Panel) {
    panel.group(CLionExecutionBundle.message("debug.targets.edit.debugger.group.connection")) {
      val persistentCheckbox = persistentSessionSettings(this)
      // Both values are declared lateinit because later rows assign them while earlier lambdas
      // read them. The remote-arguments validator reads scriptEnabled, which only runs after the
      // form is built. The preview row reads remoteArgumentEditor, which the earlier arguments row
      // assigns during building.
      lateinit var scriptEnabled: ComponentPredicate
      lateinit var remoteArgumentEditor: ExtendableTextField

      // Extended remote argument TextField
      row {
        cell(ExtendableTextField())
          .bindText(debugTargetParameters::gdbRemoteString)
          .label(CLionExecutionBundle.message("debug.targets.edit.connection.arguments"))
          .validationInfo {
            // Blank arguments count as an error only when the automatic script is selected.
            // withOKEnabled still lets the dialog be confirmed.
            if (!scriptEnabled() && it.text.isBlank())
              error(CLionExecutionBundle.message("debug.targets.edit.message.empty.remote.arguments")).withOKEnabled()
            else null
          }
          .applyToComponent {
            emptyText.text = CLionExecutionBundle.message("gdbRemote.command.hint")
            MacrosDialog.addTextFieldExtension(this, DEBUG_TARGET_MACRO_FILTER, null)
            // The field is kept so the read-only preview can read its text and listen to its
            // document.
            remoteArgumentEditor = this
          }
          .addRemoteArgsComment(persistentCheckbox)
          .align(AlignX.FILL)
          .resizableColumn()
      }.layout(RowLayout.PARENT_GRID)

      //Remote script text
      group(CLionExecutionBundle.message("debug.targets.edit.connection.script.label"), indent = false) {
        myTwoColumnsRow(
          {
            // Extended remote script radio buttons
            buttonsGroup {
              row {
                // Through the bind on the group, the automatic button stores false and the custom
                // button stores true in gdbUseConnectionCustomScript.
                radioButton(CLionExecutionBundle.message("debug.targets.edit.connection.radio.auto"), false)
                  .actionListener { _, _ -> diagnosticsCallBack() }
              }
              row {
                // The custom button's selected state becomes the predicate behind both validators
                // and the visibility of the two text areas.
                scriptEnabled = radioButton(CLionExecutionBundle.message("debug.targets.edit.connection.radio.custom"), true)
                  .align(AlignY.TOP)
                  .actionListener { _, _ -> diagnosticsCallBack() }
                  .selected
              }
            }.bind(debugTargetParameters::gdbUseConnectionCustomScript)
          },
          {
            row {
              // The editable custom script is shown only for the custom choice, and it is required
              // only in that case.
              textArea().rows(5).columns(30)
                .bindText(debugTargetParameters::gdbCustomConnectionScript)
                .validationInfo { textArea ->
                  if (scriptEnabled() && textArea.text.isBlank())
                    error(CLionExecutionBundle.message("debug.targets.edit.message.empty.connection.script")).withOKEnabled()
                  else null
                }
                .align(Align.FILL)
                .resizableColumn()
                .addMacroSupport()
            }.resizableRow().visibleIf(scriptEnabled)

            // Generated script readonly live text
            row {
              // The preview is disabled and not bound to any property, so its text is never
              // written back to the parameters.
              textArea().rows(5).columns(30)
                .enabled(false)
                .align(Align.FILL)
                .resizableColumn()
                .applyToComponent {
                  fun updateText() {
                    // The preview is the persistent-session hint, one space, then the current
                    // arguments. For example, arguments "localhost:3333" give the hint text
                    // followed by " localhost:3333".
                    text = "${getPersistentSessionHintText(persistentCheckbox.selected())} ${remoteArgumentEditor.text}"
                  }

                  // hook callbacks to refresh readonly text
                  persistentCheckbox.onChanged {
                    updateText()
                  }
                  remoteArgumentEditor.document.addDocumentListener(object : DocumentAdapter() {
                    override fun textChanged(e: DocumentEvent) {
                      updateText()
                    }
                  })

                  // The listeners fire only on later changes, so the preview is filled once here
                  // when the form is built.
                  updateText()
                }
            }.resizableRow().visibleIf(scriptEnabled.not())
          }).resizableRow()
      }.resizableRow()
    }
  }
}
